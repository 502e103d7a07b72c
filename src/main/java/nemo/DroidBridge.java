/*
 * Shows native Android alert dialogs and a few other activity actions for a Unity player, and
 * reports each dialog button tap back to Unity as a JSON string. Dialogs are built and shown
 * inside runnables posted to the activity's UI thread, then stored in DialogsMap under the
 * caller's id so that CloseMessageBox and the status queries can find them. Each button listener
 * sends {"Button": result code, "ID": dialog id} through UnityPlayer.UnitySendMessage to the
 * object named by ListenerName, so SetListenerName has to be called before the first tap. The
 * text-input dialog also keeps its field in txtMSGwText, which getMSGwTextValue reads. The nested
 * enums give the integer codes for dialog types, tap results and events.
 */
package nemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DroidBridge {
    /**
     * Dialogs are put into this map on the UI thread, but isAnyMessageOpen and isMessageOpenWithID
     * read it from whatever thread calls them, hence the concurrent map. Entries leave the map
     * only through CloseMessageBox.
     */
    private Map<Integer, AlertDialog> DialogsMap = new ConcurrentHashMap<Integer, AlertDialog>();
    /**
     * Name of the Unity object that receives "Droid_XcodeBridge_MessageResult"; null until
     * SetListenerName is called.
     */
    String ListenerName;
    /**
     * Captured once from UnityPlayer.currentActivity when the bridge is constructed and used for
     * every dialog, intent and UI-thread post.
     */
    Activity MyActivity;

    public DroidBridge()
    {
        DialogsMap.clear();
        MyActivity = UnityPlayer.currentActivity;
    }
    public void SetListenerName(String name)
    {
        this.ListenerName = name;
    }
    /**
     * The integer type is decoded by DroidMessageType.ByInt, e.g. 1 gives YesNo with "Yes" and
     * "No" buttons. The dialog enters DialogsMap only when the posted runnable runs, so
     * isMessageOpenWithID(id) can still return false right after this returns. Reusing an id
     * replaces the map entry, leaving the earlier dialog on screen but untracked.
     */
    public void ShowMessageBox(final int id, final int type, final String msg, final String title)
    {
        Runnable showdialog = new Runnable()  {
            public void run()
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(MyActivity);
                alert.setMessage(msg);
                alert.setTitle(title);
                // Waiting, Custom and any unknown code fall to the switch default there, so the
                // dialog is shown with no buttons at all.
                PutButtonsOnAlertDialog(id, alert, DroidMessageType.ByInt(type));
                AlertDialog theDialog = alert.create();
                theDialog.show();
                DialogsMap.put(id, theDialog);
            }
        };
        // Builder, create and show are run on the activity's UI thread through runOnUiThread
        // rather than on the calling thread.
        MyActivity.runOnUiThread(showdialog);
    }

    /**
     * Each label that is null or starts with "none" is left off. btn1 becomes the positive button,
     * btn2 the neutral one, and btn3 the negative one, which reports CustomCancel.
     */
    public void ShowCustomMessageBox(final int id, final String msg, final String title, final String btn1, final String btn2, final String btn3)
    {
        Runnable showdialog = new Runnable()  {
            public void run()
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(MyActivity);
                alert.setMessage(msg);
                alert.setTitle(title);
                PutButtonsOnAlertDialog(id, alert, btn1, btn2, btn3);
                AlertDialog theDialog = alert.create();
                theDialog.show();
                DialogsMap.put(id, theDialog);
            }
        };
        MyActivity.runOnUiThread(showdialog);
    }

    /**
     * Holds the field of the most recently shown text-input dialog; a second such dialog replaces
     * it, so getMSGwTextValue always reads the newest one.
     */
    private EditText txtMSGwText;
    /**
     * The cancel label goes in as the third button (neutral, reporting WithTextCancel), btn1 is
     * positive and btn2 negative. The initial text is placed in the field before the dialog is
     * shown.
     */
    public void ShowMessageBoxWithTextInput(final int id, final String text, final String msg, final String title, final String cancel, final String btn1, final String btn2)
    {
        MyActivity.runOnUiThread(new Runnable()  {
            public void run()
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(MyActivity);
                alert.setMessage(msg);
                alert.setTitle(title);

                txtMSGwText = new EditText(MyActivity);
                txtMSGwText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                txtMSGwText.setText(text);
                alert.setView(txtMSGwText);

                PutButtonsOnAlertDialogWithInput(id, alert, btn1, btn2, cancel);
                AlertDialog theDialog = alert.create();
                theDialog.show();
                DialogsMap.put(id, theDialog);
            }
        });
    }

    /**
     * txtMSGwText is only assigned inside the UI-thread runnable, so calling this before any input
     * dialog has been built throws a NullPointerException. The tap result carries no text, so the
     * typed value has to be read here.
     */
    public String getMSGwTextValue()
    {
        return txtMSGwText.getText().toString();
    }


    /**
     * An id not in the map does nothing. The entry is removed before the dialog is dismissed, so
     * the status queries stop counting it at once.
     */
    public void CloseMessageBox(final int id, final int buttonindex)
    {
        MyActivity.runOnUiThread(new Runnable()  {
            public void run()
            {
                AlertDialog alert = DialogsMap.get(id);
                if(alert != null)
                {
                    DialogsMap.remove(id);
                    alert.hide();
                    alert.dismiss();
                }
            }
        });
    }

    /**
     * True while any id is still in DialogsMap, including dialogs already dismissed by their own
     * button but not yet passed to CloseMessageBox.
     */
    public boolean isAnyMessageOpen()
    {
        return DialogsMap.size() > 0;
    }

    public boolean isMessageOpenWithID(int id)
    {
        return DialogsMap.containsKey(id);
    }

    /**
     * The body is parsed as HTML into styled text for EXTRA_TEXT, and the intent goes through a
     * chooser. If no activity can handle it, ActivityNotFoundException is caught and a short toast
     * is shown instead.
     */
    public void SendMail(String mail , String body , String subject)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        try {
            MyActivity.startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MyActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The value goes straight to setRequestedOrientation, so it must be one of the ActivityInfo
     * screen-orientation constants.
     */
    public void SetOrientation(int orientation)
    {
        MyActivity.setRequestedOrientation(orientation);
    }

    public void OpenURL(final String url, final String title, final int x, final int y, final int w, final int h)
    {
        MyActivity.runOnUiThread(new Runnable()  {
            public void run()
            {
                // Width and height are turned into right and bottom edges: x=10, y=20, w=300,
                // h=400 gives Rect(10, 20, 310, 420).
                BrowserDialog br = new BrowserDialog(MyActivity, url, new Rect(x, y, x+w, y+h));
                br.show();
            }
        });
    }


    /**
     * Each label starts as "none" and each result as Cancel; only labels set by the switch pass
     * the startsWith("none") checks below, so unset slots add no button and their Cancel result is
     * never sent.
     */
    private void PutButtonsOnAlertDialog(final int MSGID, AlertDialog.Builder alert, DroidMessageType type)
    {
        String btn1 = "none";
        String btn2 = "none";
        String btn3 = "none";

        DroidMessageResult r1 = DroidMessageResult.Cancel;
        DroidMessageResult r2 = DroidMessageResult.Cancel;
        DroidMessageResult r3 = DroidMessageResult.Cancel;

        switch(type)
        {
            case YesNo:
                btn1 = "Yes";
                btn2 = "No";
                r1 = DroidMessageResult.Yes;
                r2 =  DroidMessageResult.No;
                break;
            case OKCancel:
                btn1 = "OK";
                btn2 = "Cancel";
                r1 = DroidMessageResult.OK;
                r2 =  DroidMessageResult.Cancel;
                break;
            case SureLater:
                btn1 = "Sure";
                btn2 = "Later";
                r1 = DroidMessageResult.Sure;
                r2 =  DroidMessageResult.Later;
                break;
            case NeverLater:
                btn1 = "Never";
                btn2 = "Later";
                r1 = DroidMessageResult.Never;
                r2 =  DroidMessageResult.Later;
                break;
            case RetryCancel:
                btn1 = "Retry";
                btn2 = "Cancel";
                r1 = DroidMessageResult.Retry;
                r2 =  DroidMessageResult.Cancel;
                break;
            case OK:
                btn1 = "OK";
                r1 = DroidMessageResult.OK;
                break;
            // Three buttons: Sure is positive, Later negative and Never neutral, matching the
            // setters used below.
            case NeverSureLater:
                btn1 = "Sure";
                btn2 = "Later";
                btn3 = "Never";
                r1 = DroidMessageResult.Sure;
                r2 =  DroidMessageResult.Later;
                r3 =  DroidMessageResult.Never;
                break;
            default:
                break;
        }

        // Copied into final locals so the anonymous listeners below can capture them.
        final DroidMessageResult Result1 = r1;
        final DroidMessageResult Result2 = r2;
        final DroidMessageResult Result3 = r3;

        // btn1 is always the positive button, btn2 the negative and btn3 the neutral one for
        // preset types.
        if(!btn1.startsWith("none"))
        {
            alert.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    try {
                        // For a YesNo dialog with id 3, tapping Yes sends {"Button":4,"ID":3} to
                        // Unity.
                        JSONObject result = new JSONObject();
                        result.put("Button", Result1.value);
                        result.put("ID", MSGID);
                        Log.w("Nemo", "Button Tapped: " + Result1.getValue());
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }

                }
            });
        }
        if(!btn2.startsWith("none"))
        {
            alert.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", Result2.value);
                        result.put("ID", MSGID);
                        Log.w("Nemo", "Button2 Tapped: " + Result2.getValue());
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }
        if(!btn3.startsWith("none"))
        {
            alert.setNeutralButton(btn3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", Result3.value);
                        result.put("ID", MSGID);
                        Log.w("Nemo", "Button3 Tapped: " + Result3.getValue());
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Custom buttons report fixed codes instead of their labels: btn1 sends CustomButton1 (10),
     * btn2 CustomButton2 (11) and btn3 CustomCancel (9). For example, labels "Buy", null and
     * "none" give a dialog with only the positive button.
     */
    private void PutButtonsOnAlertDialog(final int MSGID, AlertDialog.Builder alert, String btn1, String btn2, String btn3)
    {
        if(btn1 != null && !btn1.startsWith("none"))
        {
            alert.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.CustomButton1.value);
                        result.put("ID", MSGID);
                        Log.v("Nemo", "Button <> " + DroidMessageResult.CustomButton1);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }
        if(btn2 != null && !btn2.startsWith("none"))
        {
            alert.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.CustomButton2.value);
                        result.put("ID", MSGID);
                        Log.v("Nemo", "Button <> " + DroidMessageResult.CustomButton2);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }
        if(btn3 != null && !btn3.startsWith("none"))
        {
            alert.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.CustomCancel.value);
                        result.put("ID", MSGID);
                        Log.v("Nemo", "Button <> " + DroidMessageResult.CustomCancel);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Same pattern as the custom dialog, with codes WithTextButton1 (14), WithTextButton2 (15) and
     * WithTextCancel (13); the typed text is not included in the JSON.
     */
    private void PutButtonsOnAlertDialogWithInput(final int MSGID, AlertDialog.Builder alert, String btn1, String btn2, String btn3)
    {
        if(btn1 != null && !btn1.startsWith("none"))
        {
            alert.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.WithTextButton1.value);
                        result.put("ID", MSGID);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }

        if(btn2 != null && !btn2.startsWith("none"))
        {
            alert.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.WithTextButton2.value);
                        result.put("ID", MSGID);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }

        if(btn3 != null && !btn3.startsWith("none"))
        {
            alert.setNeutralButton(btn3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {

                    try {
                        JSONObject result = new JSONObject();
                        result.put("Button", DroidMessageResult.WithTextCancel.value);
                        result.put("ID", MSGID);
                        UnityPlayer.UnitySendMessage(ListenerName, "Droid_XcodeBridge_MessageResult", result.toString());
                    } catch (JSONException exp) {
                        Log.e("Nemo", "Error while encoding JSON answer: " + exp.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Asks the activity to open its options menu; the menu contents come from the activity itself.
     */
    public void ShowOptionsMenu()
    {
        MyActivity.openOptionsMenu();
    }

    /**
     * Integer event codes 1 to 8, read through getValue.
     */
    public enum DroidBridgeEvent
    {
        Success(1),
        Failed(2),
        AppendData(3),
        RejectedLocation(4),
        UpdatedLocation(5),
        NotificationReceiveToken(6),
        NotificationReceiveData(7),
        NotificationReceiveRejected (8);

        int value = 0;
        DroidBridgeEvent(int val)
        {
            value = val;
        }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Integer codes for the type argument of ShowMessageBox; getValue returns the code given in
     * each constant.
     */
    public enum DroidMessageType
    {
        YesNo(1),
        OKCancel(2),
        RetryCancel(3),
        OK(4),
        SureLater(5),
        NeverLater(6),
        NeverSureLater(7),
        Waiting(8),
        Custom(9),
        CustomWithInput(10);

        int value = 0;
        DroidMessageType(int val)
        {
            value = val;
        }
        public int getValue()
        {
            return value;
        }
        /**
         * Codes 1 to 8 map to their constants; every other value, including 9, 10 and 0, returns
         * Custom, so CustomWithInput is never produced here. For example, ByInt(10) gives Custom,
         * and that dialog then has no buttons.
         */
        public static DroidMessageType ByInt(int val)
        {
            DroidMessageType type;
            switch (val)
            {
                case 1:
                    type = YesNo;
                    break;
                case 2:
                    type = OKCancel;
                    break;
                case 3:
                    type = RetryCancel;
                    break;
                case 4:
                    type = OK;
                    break;
                case 5:
                    type = SureLater;
                    break;
                case 6:
                    type = NeverLater;
                    break;
                case 7:
                    type = NeverSureLater;
                    break;
                case 8:
                    type = Waiting;
                    break;
                default:
                    type = Custom;
                    break;
            }
            return type;
        }
    };

    /**
     * Tap result codes; the integer value is what goes into the "Button" field of the JSON sent to
     * Unity.
     */
    public enum DroidMessageResult
    {
        OK(1),
        Cancel(2),
        Retry(3),
        Yes(4),
        No(5),
        Sure(6),
        Later(7),
        Never(8),
        CustomCancel(9),
        CustomButton1(10),
        CustomButton2(11),
        EndWaiting (12),
        WithTextCancel(13),
        WithTextButton1(14),
        WithTextButton2(15);


        int value = 0;
        DroidMessageResult(int val)
        {
            value = val;
        }
        public int getValue()
        {
            return value;
        }
    };

}
