/*
 * Shows and edits a lock's infrared and door-opening settings over a p2p command channel. When the
 * channel binds, the screen requests the current settings. Every successful reply passes through
 * setView to refresh the call and snapshot toggles and the interval choice, and a
 * GET_SECURITY_SETTING reply also sets the open-mode choice and shows or hides that section.
 * Clicks send set commands whose replies come back through the same listener. irdaInterval and
 * openMode remember the currently checked radio button of each choice, and the previous one is
 * unchecked by hand whenever another is selected.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.iface.ICommandListener;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;

import org.json.JSONException;
import org.json.JSONObject;

public class SecuritySetting extends AnyChatBaseActivity {
    private static final String TAG=SecuritySetting.class.getSimpleName();
    private ToggleButton irdaCallBtn;
    private ToggleButton irdaSnapshotBtn;
    /**
     * Maps an interval in seconds (5, 10, 15, 20, 30) to its radio button. The same number is each
     * button's tag, so a reply's duration finds the button that would send it.
     */
    private SparseArray<RadioButton> irdaIntervalArray;
    private RadioButton irdaInterval;
    private boolean ispwdAndFingerprint=false;
    private RadioButton pwdOrFingerprint;
    private RadioButton pwdAndFingerprint;
    private RadioButton openMode;
    private View openModeLayout;
    private View openModeTitleLayout;
    private ICommandListener p2pCmdListener=new ICommandListener() {
        @Override
        public void onSuccess(final JSONObject result) {
            // The reply is applied on the UI thread because it changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setView runs for every successful command before the command type is
                    // checked, so any reply carrying infrared fields refreshes those controls.
                    setView(result);
                    try {
                        // getInt throws JSONException when "command" is missing. That exception is
                        // caught below, after setView has already run.
                        if(result.getInt("command")== CommandSet.GET_SECURITY_SETTING.getCommandValue()){
                            // The open-mode section is shown only when the device reports
                            // combination_door_switch and is hidden otherwise.
                            if(result.has("combination_door_switch")){
                                openModeLayout.setVisibility(View.VISIBLE);
                                openModeTitleLayout.setVisibility(View.VISIBLE);
                                int isGroup=result.getInt("combination_door_switch");
                                if(openMode!=null){
                                    openMode.setChecked(false);
                                }
                                // A value of 1 selects password-and-fingerprint and any other
                                // value selects password-or-fingerprint, matching the 1/0 sent by
                                // setVerifyMode.
                                if(isGroup==1){
                                    openMode=pwdAndFingerprint;
                                }else{
                                    openMode=pwdOrFingerprint;
                                }
                                openMode.setChecked(true);
                            }else{
                                openModeLayout.setVisibility(View.GONE);
                                openModeTitleLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFailed(int error, JSONObject result) {
            ErrorToasts.showErrorDialog(SecuritySetting.this,error,false);
        }
    };

    private void setView(JSONObject result) {
        try {
            Log.d(TAG,"onSuccess:result="+result.toString());
            if(result.has("infra_red_calling")){
                // A value of 1 means on and anything else means off, for example 0 leaves the
                // toggle unchecked.
                irdaCallBtn.setChecked((result.getInt("infra_red_calling")==1));
            }
            if(result.has("infra_red_catch")){
                irdaSnapshotBtn.setChecked((result.getInt("infra_red_catch")==1));
            }
            if(result.has("infra_red_duration")){
                if(irdaInterval!=null){
                    irdaInterval.setChecked(false);
                }
                // A duration with no button, such as 7, yields null. No interval then stays
                // checked, and irdaInterval becomes null.
                irdaInterval=irdaIntervalArray.get(result.getInt("infra_red_duration"));
                if(irdaInterval!=null){
                    irdaInterval.setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.irdaCallRing:
                    // The toggle has already flipped when onClick runs, so its new state is sent
                    // as 1 or 0.
                    p2PCmdFunction.setInfraRedCalling(((ToggleButton)v).isChecked()?1:0).setListener(p2pCmdListener);
                    break;
                case R.id.second5:
                case R.id.second10:
                case R.id.second15:
                case R.id.second20:
                case R.id.second30:
                // The interval buttons and the snapshot toggle send one combined command: snapshot
                // on or off plus the current interval. A snapshot click keeps irdaInterval
                // unchanged; with no interval known yet it sends nothing and the toggle goes back.
                case R.id.irdaSnapshot:
                    // Only interval buttons change the remembered interval.
                    if(v.getId()!=R.id.irdaSnapshot) {
                        if (irdaInterval != null) {
                            irdaInterval.setChecked(false);
                        }
                        irdaInterval=(RadioButton) v;
                    }
                    if(p2PCmdFunction!=null&&irdaInterval!=null){
                        p2PCmdFunction.setInfraRed(irdaSnapshotBtn.isChecked()?1:0,
                                (Integer)irdaInterval.getTag()).setListener(p2pCmdListener);
                    }else if(irdaInterval==null){
                        irdaSnapshotBtn.toggle();
                    }
                    break;
                case R.id.pwdOrFingerprint:
                case R.id.pwdAndFingerprint:
                    if(v.getId()==R.id.pwdAndFingerprint){
                        ispwdAndFingerprint=true;
                    }
                    // The old selection is unchecked only when a different button was clicked.
                    if(openMode!=null&&openMode.getId()!=v.getId()){
                        openMode.setChecked(false);
                    }
                    // Sends 1 for password-and-fingerprint and 0 for password-or-fingerprint.
                    p2PCmdFunction.setVerifyMode(v.getId()==R.id.pwdAndFingerprint?1:0)
                            .setListener(p2pCmdListener);
                    openMode=(RadioButton) v;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        setActionBarTitle(getString(R.string.security_setting));
        irdaCallBtn=(ToggleButton)findViewById(R.id.irdaCallRing);
        irdaCallBtn.setOnClickListener(clickListener);
        irdaSnapshotBtn=(ToggleButton)findViewById(R.id.irdaSnapshot);
        irdaSnapshotBtn.setOnClickListener(clickListener);
        irdaIntervalArray=new SparseArray<>();
        View v=findViewById(R.id.second5);
        v.setOnClickListener(clickListener);
        // The tag doubles as the seconds value sent to the device.
        v.setTag(5);
        irdaIntervalArray.put(5,(RadioButton) v);
        v=findViewById(R.id.second10);
        v.setOnClickListener(clickListener);
        v.setTag(10);
        irdaIntervalArray.put(10,(RadioButton) v);
        v=findViewById(R.id.second15);
        v.setOnClickListener(clickListener);
        v.setTag(15);
        irdaIntervalArray.put(15,(RadioButton) v);
        v=findViewById(R.id.second20);
        v.setOnClickListener(clickListener);
        v.setTag(20);
        irdaIntervalArray.put(20,(RadioButton) v);
        v=findViewById(R.id.second30);
        v.setOnClickListener(clickListener);
        v.setTag(30);
        irdaIntervalArray.put(30,(RadioButton) v);
        openModeLayout=findViewById(R.id.openModeLayout);
        openModeTitleLayout=findViewById(R.id.openModeTitleLayout);
        pwdAndFingerprint=(RadioButton)findViewById(R.id.pwdAndFingerprint);
        pwdAndFingerprint.setOnClickListener(clickListener);
        pwdOrFingerprint=(RadioButton)findViewById(R.id.pwdOrFingerprint);
        pwdOrFingerprint.setOnClickListener(clickListener);
        // Nothing counts as selected until the first settings reply arrives.
        irdaInterval=null;
        openMode=null;
    }

    @Override
    public void onAnyChatBind() {
        // The initial read is issued from the bind callback, and its reply fills the screen
        // through p2pCmdListener.
        p2PCmdFunction.getSecuritySetting().setListener(p2pCmdListener);
    }
}
