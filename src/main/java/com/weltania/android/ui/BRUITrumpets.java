/*
 * Shows a dialog, sliding in from the bottom, where the logged-in account picks one of its
 * trumpets; on picking, it logs in as that trumpet, stores it on the user and dismisses. onShow
 * either finishes at once with the user's current trumpet or requests the list from the server.
 * The results go into TrumpetAdapter, and checkTrumpets switches between the list and an empty or
 * retry label. Each row's TrumpetHolder lets the user rename the trumpet inline or enter it, and
 * the holder bound at position 0 runs a countdown that enters it automatically. The shared fields
 * autoEnter, userActed and update tie the countdown to the first row and keep one row in editing.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.data.BRTrumpet;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class BRUITrumpets extends BRDialog {
    private TextView account;
    private TextView accountSwitch;
    private View describe;
    private TextView subjoin;
    private View editor;
    private EditText trumpet;
    private TextView submit;
    private TextView loading;
    private TrumpetAdapter adapter;
    private ListView trumpets;

    /**
     * Needs a login result with a user, since the account label is filled from it while the layout
     * is bound.
     */
    BRUITrumpets() {
        // The overridden setContentView binds the views, click handlers and adapter here, so the
        // fields are ready before onShow.
        setContentView(R.layout.weltania_trumpets);
        setCanceledOnTouchOutside(false);//触摸方式关闭
        setCancelable(true);//按键关闭
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        account = findViewById(R.id.brAccount);
        accountSwitch = findViewById(R.id.brSwitch);
        loading = findViewById(R.id.brLoading);
        describe = findViewById(R.id.brDescribe);
        subjoin = findViewById(R.id.brSubjoin);
        editor = findViewById(R.id.brEditor);
        trumpet = findViewById(R.id.brTrumpet);
        submit = findViewById(R.id.brSubmit);
        trumpets = findViewById(R.id.brTrumpets);
        BRUtils.setOnClick(accountSwitch, this);
        BRUtils.setOnClick(loading, this);
        BRUtils.setOnClick(subjoin, this);
        BRUtils.setOnClick(submit, this);
        account.setText(WeltaNiaData.getLoginResult().getUser().getAccount());
        // The adapter starts empty; rows appear only after setTrumpets or addTrumpet.
        trumpets.setAdapter(adapter = new TrumpetAdapter(getContext()));
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        attrs.windowAnimations = R.style.weltania_bottom_in_out;
        // Both sides take getMaxSize, giving a square window.
        attrs.height = getMaxSize();
        attrs.width = getMaxSize();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brSwitch) {
            cancel();//关闭
        } else if (v.getId() == R.id.brLoading) {
            // Dropping the listener makes the label inert while the request runs; the failure
            // handler in onRequestTrumpets puts it back for a retry.
            loading.setOnClickListener(null);
            loading.setText(R.string.weltania_loading_text);
            onRequestTrumpets();
        } else if (v.getId() == R.id.brSubjoin) {
            toggleAddLayout();
        } else if (v.getId() == R.id.brSubmit) {
            // Empty input shows the hint and returns before userActed is set, so the countdown
            // keeps running.
            if (BRUtils.isEmpty(trumpet.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_trumpet_hint));
                return;
            }
            if (isMaximumTrumpets()) return;
            // isValidTrumpet shows its own toast when it rejects the text.
            if (isValidTrumpet(trumpet.getText().toString())) submitAddTrumpet();
            else return;
        }
        // Every handled click stops the auto-enter countdown for good, except a submit that
        // returns early on empty or invalid text.
        userActed = true;
        if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
    }

    private boolean isMaximumTrumpets() {
        return false;
    }

    /**
     * Closing clears the typed text so a reopened editor starts empty; submitAddTrumpet's success
     * relies on this branch to close the editor after adding.
     */
    private void toggleAddLayout() {
        if (editor.getVisibility() == View.VISIBLE) {
            editor.setVisibility(View.GONE);
            describe.setVisibility(View.VISIBLE);
            trumpet.setText("");//清空编辑框
        } else if (!isMaximumTrumpets()) {
            describe.setVisibility(View.GONE);
            editor.setVisibility(View.VISIBLE);
            trumpet.requestFocus();//获得焦点
        }
    }

    private boolean isValidTrumpet(String newName) {
        // Accepts one or more digits, ASCII letters or CJK ideographs U+4E00 to U+9FA5 and nothing
        // else. For example, "abc123" passes, but "abc 123" fails on the space.
        if (TextUtils.isEmpty(newName) || !newName.matches("^[0-9A-Za-z\u4e00-\u9fa5]+$")) {
            BRUtils.shortToast(getString(R.string.weltania_trumpet_valid));
            return false;
        }
        return true;
    }

    /**
     * Disabled while a request is in flight, so the remark can't be edited or sent twice.
     */
    private void setAddTrumpetState(boolean enabled) {
        trumpet.setEnabled(enabled);
        submit.setEnabled(enabled);
        submit.setText(enabled ? R.string.weltania_trumpet_add : R.string.weltania_submitting);
    }

    private void submitAddTrumpet() {
        setAddTrumpetState(false);//提交中状态
        // On success the new trumpet goes to the top of the list and the editor closes with its
        // text cleared. On failure only the controls re-enable, so the typed text stays for
        // another try.
        BRHttpListener listener = new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                setAddTrumpetState(true);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse bean = checkSuccess(response);
                //提交完毕状态
                setAddTrumpetState(true);
                //刷新小号列表
                adapter.addTrumpet(BRJson.toBean(bean.getData(), new BRTrumpet()));
                //切换添加布局
                toggleAddLayout();
            }
        };
        // The text is read after setAddTrumpetState(false) has disabled the field, so it can't
        // change between validation and sending.
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.addTrumpet), new BRHashMap("remark", trumpet.getText().toString()), listener);
    }

    @Override
    public void onShow() {
        // When the login result says not to show the list, the user's current trumpet goes
        // straight to onSuccess, which dismisses without super.onShow or any request.
        if (!WeltaNiaData.getLoginResult().showUserTrumpets()) {
            onSuccess(WeltaNiaData.getLoginResult().getUser().getTrumpet());
        } else {
            super.onShow();
            onRequestTrumpets();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here, in hide and in onDismiss keeps a stopped, hidden or closed dialog from
        // auto-entering a trumpet.
        if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
    }

    @Override
    public void hide() {
        super.hide();
        if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();
    }

    /**
     * Replaces the whole list with trumpetList in array order, so the server's first trumpet lands
     * at position 0 and gets the countdown.
     */
    private void onRequestTrumpets() {
        BRHttpListener listener = new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                // Restores the listener removed by the loading click and relabels it as a retry.
                loading.setOnClickListener(BRUITrumpets.this);
                loading.setText(R.string.weltania_error_retry);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                JSONArray array = checkSuccess(response).getData().getJSONArray("trumpetList");
                List<BRTrumpet> trumpets = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    BRTrumpet trumpet = BRJson.toBean(array.getJSONObject(i), new BRTrumpet());
                    trumpets.add(trumpet);
                }
                adapter.setTrumpets(trumpets);
            }
        };
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.trumpets), null, listener);
    }

    /**
     * An invalid remark only restores the buttons and leaves the editor open. Success stores the
     * remark on the shared BRTrumpet and rebinds the row back to display mode. Failure restores
     * the buttons and keeps the typed text.
     */
    private void onUpdateTrumpet(final TrumpetHolder holder, final BRTrumpet trumpet, final String remark) {
        if (isValidTrumpet(remark)) {
            //调接口修改小号备注
            BRHttpListener listener = new BRHttpListener() {
                @Override
                protected void onFailure(Throwable e, String message) {
                    super.onFailure(e, message);
                    holder.restoreState();
                }

                @Override
                protected void onSuccess(Response response) throws Throwable {
                    checkSuccess(response);
                    trumpet.setRemark(remark);
                    holder.setTrumpet(trumpet);
                    holder.restoreState();
                }
            };
            // The trumpet's token tells the server which trumpet to rename.
            BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.setTrumpet), new BRHashMap("remark", remark).put("mTrumpetToken", trumpet.getTrumpetToken()), listener);
        } else {
            //备注无效，恢复按钮状态
            holder.restoreState();
        }
    }

    private void onTrumpetEnter(final BRTrumpet trumpet) {
        // Going through the hide override also stops the countdown, so it can't fire while the
        // login request runs. A failure shows the dialog again.
        hide();//先隐藏主界面
        //调接口登录
        BRHttpListener listener = new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                show();//进入失败，显示隐藏的界面
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse bean = checkSuccess(response);
                // The response data is converted using the selected trumpet as the target bean,
                // then onSuccess stores it and dismisses.
                BRUITrumpets.this.onSuccess(BRJson.toBean(bean.getData(), trumpet));
            }
        };
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.logTrumpet), new BRHashMap("mTrumpetToken", trumpet.getTrumpetToken()), listener);
    }

    /**
     * Shared end of both paths, the direct one from onShow and the one after logging in as a
     * trumpet.
     */
    void onSuccess(BRTrumpet trumpet) {
        //更新用户资料
        WeltaNiaData.getLoginResult().getUser().setTrumpet(trumpet);
        dismiss();//关闭当前界面
    }

    private void checkTrumpets() {
        //检查小号列表是否为空
        boolean hasTrumpets = !adapter.trumpets.isEmpty();
        loading.setVisibility(hasTrumpets ? View.GONE : View.VISIBLE);
        loading.setText(hasTrumpets ? R.string.weltania_request_success : R.string.weltania_trumpets_empty);
        for (View v : new View[]{describe, trumpets}) {
            v.setVisibility(hasTrumpets ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps rows in its own trumpets field rather than ArrayAdapter's storage, hence the
     * overridden getCount, getItem and getItemId. Resource 0 goes to super because getView
     * inflates layoutRes itself.
     */
    private class TrumpetAdapter extends ArrayAdapter<BRTrumpet> {
        private final int layoutRes;
        final LayoutInflater inflater;
        List<BRTrumpet> trumpets;

        TrumpetAdapter(Context context) {
            super(context, 0);
            layoutRes = R.layout.weltania_item_trumpet;
            trumpets = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }

        private void setTrumpets(List<BRTrumpet> trumpets) {
            // Keeps the caller's list object, so later addTrumpet calls insert into that same
            // list.
            this.trumpets = trumpets;
            notifyDataSetChanged();
            checkTrumpets();
        }

        private void addTrumpet(BRTrumpet trumpet) {
            // Index 0 makes the new trumpet the first row, which becomes the countdown target on
            // rebind unless userActed is set.
            trumpets.add(0, trumpet);
            notifyDataSetChanged();
            checkTrumpets();
        }

        @Override
        public int getCount() {
            return trumpets.size();
        }

        @Override
        public BRTrumpet getItem(int position) {
            return trumpets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids shift when addTrumpet inserts at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrumpetHolder holder;
            // A new view gets a TrumpetHolder kept in its tag, and a recycled view brings its old
            // holder back.
            if (BRUtils.isEmpty(convertView)) {
                convertView = inflater.inflate(layoutRes, parent, false);
                holder = new TrumpetHolder(convertView);
                convertView.setTag(holder);//保存持有者
            } else {
                holder = (TrumpetHolder) convertView.getTag();//取出持有者
            }
            // A recycled holder may still be counting from an earlier position 0, so every other
            // position stops it.
            if (position == 0) onAutoEnterTrumpet(holder);//自动进入第一个小号
            else holder.stopDelay();
            // Binding also returns the row to display mode, closing any editor left open on a
            // recycled view.
            holder.setTrumpet(trumpets.get(position));
            return convertView;
        }
    }

    /**
     * One list row that swaps between display and inline editor. As a Runnable posted on the Enter
     * view, it also drives the auto-enter countdown.
     */
    private class TrumpetHolder extends BRUtils.Worker implements View.OnClickListener {

        /**
         * Countdown length in seconds and the progress bar's maximum.
         */
        private static final int delaySecond = 15;
        private View trumpet;
        private TextView name;
        private View write;
        private TextView enter;
        private View editor;
        private EditText input;
        private TextView cancel;
        private TextView submit;
        private ProgressBar delay;
        private BRTrumpet data;
        private int nowSecond = 0;

        TrumpetHolder(View convertView) {
            trumpet = convertView.findViewById(R.id.brTptView);
            editor = convertView.findViewById(R.id.brTptEditor);
            name = convertView.findViewById(R.id.brTptName);
            write = convertView.findViewById(R.id.brTptWrite);
            enter = convertView.findViewById(R.id.brTptEnter);
            input = convertView.findViewById(R.id.brTptInput);
            cancel = convertView.findViewById(R.id.brTptCancel);
            submit = convertView.findViewById(R.id.brTptSubmit);
            delay = convertView.findViewById(R.id.brTptDelay);
            delay.setMax(delaySecond);
            BRUtils.setOnClick(name, this);
            BRUtils.setOnClick(write, this);
            BRUtils.setOnClick(enter, this);
            BRUtils.setOnClick(cancel, this);
            BRUtils.setOnClick(submit, this);
        }

        void setTrumpet(BRTrumpet t) {
            // The input is reset to the remark as well, so a later open shows the saved name.
            data = t;
            name.setText(t.getRemark());
            input.setText(t.getRemark());
            toggleItemState(trumpet, editor);
        }

        void toggleItemState(View show, View hide) {
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
            // Showing the editor focuses the input and opens the keyboard; showing the display
            // view hides the keyboard.
            if (show == editor) {
                input.requestFocus();//获得焦点
                BRUtils.showKeyboard();//显示输入法
            } else BRUtils.hideKeyboard(show);//隐藏输入法
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.brTptName || v.getId() == R.id.brTptWrite) {
                // Registers this row as the one being edited, which closes any other open row.
                toggleItemState(editor, trumpet);
                onEditTrumpet(this);
            } else if (v.getId() == R.id.brTptEnter) {
                onTrumpetEnter(data);
            } else if (v.getId() == R.id.brTptCancel) {
                input.setText(data.getRemark());//恢复原本文字
                toggleItemState(trumpet, editor);
            } else if (v.getId() == R.id.brTptSubmit) {
                // Cancel stays hidden and submit disabled until onUpdateTrumpet calls
                // restoreState.
                cancel.setVisibility(View.GONE);
                submit.setText(R.string.weltania_submitting);
                submit.setEnabled(false);
                String newName = String.valueOf(input.getText());
                onUpdateTrumpet(this, data, newName);
            }
            // Also set by the Enter click the countdown performs itself, so the countdown never
            // restarts after firing.
            userActed = true;
            if (BRUtils.isNotEmpty(autoEnter)) autoEnter.stopDelay();//停止延时
        }

        void restoreState() {
            cancel.setVisibility(View.VISIBLE);
            submit.setText(R.string.weltania_button_submit);
            submit.setEnabled(true);
        }

        /**
         * Used when another row opens its editor; the input keeps its typed text until the next
         * setTrumpet.
         */
        void restoreHolder() {
            toggleItemState(trumpet, editor);
            restoreState();
        }

        @Override
        protected void onRunning() throws Throwable {
            // startDelay posts the first tick at once, showing 1, and each tick reschedules after
            // 1000 ms. The tick with nowSecond 15 shows 15 and still reschedules, since 15 <= 15.
            // The next tick, about 15 seconds after the start, finds 16 > 15 and clicks Enter.
            delay.setProgress(nowSecond + 1);
            if (++nowSecond <= delaySecond) enter.postDelayed(this, 1000);
            else enter.performClick();
        }

        void startDelay() {
            // Removes any pending tick first, so a restart never runs two chains of ticks.
            stopDelay();//停止延时
            nowSecond = 0;
            delay.setVisibility(View.VISIBLE);
            enter.post(this);
        }

        void stopDelay() {
            enter.removeCallbacks(this);
            delay.setVisibility(View.GONE);
        }
    }

    /**
     * Holder last bound at position 0, whose countdown is stopped on clicks, stop, hide and
     * dismiss.
     */
    private TrumpetHolder autoEnter;
    /** Set by the user's first click: no countdown starts after it, even when the list rebinds. */
    private boolean userActed;

    /**
     * Always recorded so later stops reach it, but counting starts only while userActed is false.
     */
    private void onAutoEnterTrumpet(TrumpetHolder holder) {
        autoEnter = holder;
        if (!userActed) autoEnter.startDelay();
    }

    /**
     * Holder whose editor was opened last.
     */
    private TrumpetHolder update;

    private void onEditTrumpet(TrumpetHolder holder) {
        // Reopening the same row skips the restore, so its typed text stays.
        if (BRUtils.isNotEmpty(update) && update != holder) {
            update.restoreHolder();
        }
        update = holder;
    }
}
