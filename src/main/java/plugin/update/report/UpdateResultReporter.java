/*
 * Implements WLPluginUpdateListener and reports each update result in two ways: first as a raw
 * result event, then as a PluginUpdateAction carrying a type, a message and an install state. For
 * action type 4, codes 210 and 220 are first changed to 272 and 273, so both reports see the
 * changed code.
 */
package plugin.update.report;

import android.content.Context;

import androidx.annotation.NonNull;

import common.GameEventReporter;

import protocol.GetPluginUpdateActionProtocol;

import com.welink.utils.log.WLLog;
import com.welink.utils.prototol.WLCGProtocolService;
import com.welinkpaas.gamesdk.entity.PluginUpdateAction;
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener;

public final class UpdateResultReporter implements WLPluginUpdateListener {
    /**
     * Stored as the action's type; the value 4 turns on the code remapping.
     */
    public final int actionType;
    public final Context context;

    public UpdateResultReporter(int type, Context context) {
        this.actionType = type;
        this.context = context;
    }

    @Override
    public final void onUpdateResult(@NonNull WLPluginUpdateResult result) {
        // For example, 210 with type 4 becomes 272 and gives install state 1, while 220 becomes
        // 273 and gives state 2.
        if (4 == actionType) {
            int resCode = result.updateResultCode;
            if (resCode == 210) {
                //结果码210转化成打点结果码272
                result.updateResultCode = 272;
            } else if (resCode == 220) {
                //结果码220转化成打点结果码273
                result.updateResultCode = 273;
            }
        }
        GameEventReporter.reportUpdateResult(context, result.updateResultCode, result);
        GetPluginUpdateActionProtocol patchUpdateReportService = WLCGProtocolService.getService(GetPluginUpdateActionProtocol.class);
        // Without this protocol, only the raw result event is sent.
        if (patchUpdateReportService != null) {
            PluginUpdateAction updateAction = patchUpdateReportService.getPluginUpdateAction(context);
            // The message is "errorCode,extraMsg".
            updateAction.setMsg(result.errorCode + "," + result.extraMsg);
            updateAction.setType(actionType);
            switch (result.updateResultCode) {
                case 210:
                case 260:
                    updateAction.setInstallState(1);
                    break;
                case 220:
                case 270:
                case 234:
                case 273:
                    updateAction.setInstallState(2);
                    break;
                case 233:
                case 272:
                    updateAction.setInstallState(1);
                    break;
                // Any unlisted code leaves the install state as the provider set it, and the
                // action is still reported.
                default://这里走到说明出错了
                    WLLog.e(UpdateCheckLog.TAG, "补丁/整包更新不会走到这，走到这说明出错了!!!code=" + result.updateResultCode);
                    break;
            }
            GameEventReporter.reportUpdateAction(context, updateAction, true, true);
        } else {
            WLLog.e(UpdateCheckLog.TAG, "when report patchUpdate,GetPluginUpdateActionProtocol is null");
        }
    }
}
