/*
 * When the dialog's onShow runs, stores a game role in WeltaNiaData and uploads its fields to the
 * server. Either way, the channel's doUpRole gets the role with a WeltaNiaState: success with the
 * server message, or error with the failure message.
 */
package com.weltania.android.ui;

import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUIUpRole extends BRDialog {
    private final WeltaNiaRole sdkRole;

    public BRUIUpRole(WeltaNiaRole sdkRole) {
        this.sdkRole = sdkRole;
    }

    @Override
    public void onShow() {
        // Stored before the upload starts, so the role is kept even if the request fails.
        WeltaNiaData.getInstance().setSdkRole(sdkRole);

        onUploadRole(sdkRole);
    }

    /**
     * 上传角色
     *
     * @param sdkRole 角色数据
     */
    private void onUploadRole(final WeltaNiaRole sdkRole) {
        BRHttpListener listener = new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String message) {
                // Logs the exception and message itself instead of calling super.onFailure, then
                // reports the error.
                BRLogger.e(e, message);
                onUploadFailure(message);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse bean = checkSuccess(response);
                onUploadSuccess(bean);
            }
        };
        BRHashMap hashMap = new BRHashMap();
        // Field names differ from the getters in places. Gender goes as "sex", VIP level as
        // "roleVip", role power as "fightingCapacity" and the role event's value as "uploadType".
        hashMap.put("sex", sdkRole.getGender().value());
        hashMap.put("roleId", sdkRole.getRoleId());
        hashMap.put("roleName", sdkRole.getRoleName());
        hashMap.put("roleLevel", sdkRole.getRoleLevel());
        hashMap.put("roleVip", sdkRole.getVipLevel());
        hashMap.put("serverId", sdkRole.getServerId());
        hashMap.put("serverName", sdkRole.getServerName());
        hashMap.put("balance", sdkRole.getBalance());
        hashMap.put("fightingCapacity", sdkRole.getRolePower());
        hashMap.put("partyId", sdkRole.getPartyId());
        hashMap.put("partyName", sdkRole.getPartyName());
        hashMap.put("reincarnation", sdkRole.getReincarnation());
        hashMap.put("profession", sdkRole.getProfession());
        hashMap.put("createTime", sdkRole.getCreateTime());
        hashMap.put("uploadType", sdkRole.getRoleEvent().value());
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.uploadRole), hashMap, listener);
    }

    /**
     * 上传失败
     *
     * @param message 失败信息
     */
    private void onUploadFailure(String message) {
        BRLogger.d("%s", message);
        WeltaNiaCore.getChannel().doUpRole(WeltaNiaState.error(message), sdkRole);
    }

    /**
     * 上传成功
     *
     * @param bean 成功信息
     */
    private void onUploadSuccess(BRResponse bean) {
        BRLogger.d("%s", bean.getMsg());
        WeltaNiaCore.getChannel().doUpRole(WeltaNiaState.success(bean.getMsg()), sdkRole);
    }
}
