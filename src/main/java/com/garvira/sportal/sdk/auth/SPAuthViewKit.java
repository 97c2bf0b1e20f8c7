/*
 * Provides dialog helpers for authentication screens and checks the PIN of a card that holds
 * cryptographic certificates. verifySdcardPin tries a PIN cached in memory, then one saved in a
 * private file, then the one passed in, applying each to the native SSL layer until one is
 * accepted. If all fail, it clears both caches and asks the user, saving the entered PIN only on
 * request. The accepted PIN is handed to the caller's task as its user object before the task
 * runs.
 */
package com.garvira.sportal.sdk.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.comm.view.SPPopupInputBox;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;

/**
 * 认证用View工具
 */
public class SPAuthViewKit {

    public static void showMsgBox(Activity context, String title, String text) {
        showMsgBox(context, title, text, null);
    }

    public static void showMsgBox(final Activity context, String title, String text, final SPAuthPositiveTask nextTask) {
        // A finishing Activity cannot show a dialog, so the text falls back to a long Toast and
        // nextTask is never offered.
        if (context.isFinishing()) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, SPPopup.theme());
        builder.setTitle(title).setMessage(Html.fromHtml("<font color='#ff7900'>" + text + "</font>"));
        builder.setCancelable(true);

        // The action button appears only when there is a nextTask and runs it after dismissing;
        // the close button always appears.
        if (nextTask != null) {
            String posTitle = "<font color='#13a0d6'>" + nextTask.mText + "</font>";
            builder.setPositiveButton(Html.fromHtml(posTitle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    nextTask.run();
                }
            });
        }

        String closeTitle = "<font color='#13a0d6'>确定</font>";
        builder.setNegativeButton(Html.fromHtml(closeTitle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Last PIN the native layer accepted, shared across all callers in the process; it is null
     * until one is accepted or after clearCachedPin.
     */
    private static String mem_pin = null;

    public static void clearCachedPin(Context context) {
        SPFileUtil.deletePrivateFile(context, "sdcard_pin.bin");
        mem_pin = null;
    }

    public static void verifySdcardPin(final Context context, final String argsPin, final String algCipher, final String certContainer,
                                       final String certApp, final SPRunnable<String> nextTask) {
        // Candidates are tried in this order: in-memory, saved file, then argsPin; null or empty
        // entries are skipped.
        String[] pList = new String[] {mem_pin, (String) SPFileUtil.readObject(context, "sdcard_pin.bin"), argsPin};

        for (String ztPin : pList) {
            ztPin = SPStringUtil.opt(ztPin);
            if (ztPin.length() > 0) {
                int retPin = SPLibBridge.setSSLSMX(algCipher, certContainer, certApp, ztPin);
                // The first accepted PIN becomes the in-memory cache and the search stops, so
                // later candidates are never tried.
                if (retPin == 0) {
                    // 国密PIN验证通过了
                    mem_pin = ztPin;
                    if (nextTask != null) {
                        nextTask.setUserObject(ztPin);
                        nextTask.run();
                    }
                    return;
                }
            }
        }

        // 所有的PIN都验证失败了
        clearCachedPin(context);
        // The entered PIN is written to the file only when the remember box is checked; otherwise
        // it lives only in memory.
        SPPopupInputBox.inputBox(context, "请输入国密卡PIN码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "记住", null, null, new SPPopupInputBox.SPInputBoxCallback() {
            @Override
            public void OnInputBoxText(String value, boolean checked) {
                // Empty input does nothing: no new prompt appears and nextTask does not run.
                if (!TextUtils.isEmpty(value)) {
                    int retPin = SPLibBridge.setSSLSMX(algCipher, certContainer, certApp, value);
                    if (retPin == 0) {
                        mem_pin = value;
                        if (checked) {
                            SPFileUtil.writeObject(context, "sdcard_pin.bin", mem_pin);
                        }

                        if (nextTask != null) {
                            nextTask.setUserObject(mem_pin);
                            nextTask.run();
                        }
                    } else {
                        // On rejection the error is shown and logcat is dumped to a file; nextTask
                        // does not run and the prompt is not shown again.
                        SPPopupMsgBox.popup(context, "错误", GatewayErrorText.getErrMsg(retPin, "初始化国密TF加密卡失败"));
                        SPFileUtil.dumpLogcat("360connect_log.txt", null);
                    }
                }
            }
        });
    }

}
