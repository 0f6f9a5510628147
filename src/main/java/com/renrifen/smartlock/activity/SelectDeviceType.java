/*
 * Lets the user pick one of two device types and returns it to the caller. The mode comes from the
 * "type" extra and defaults to SELECT_USE_ADD; it chooses the title and is echoed back in the
 * result. Choosing a device sets RESULT_OK with "device_type" and "type" extras, then falls
 * through to finish. Close finishes without setting a result.
 */
package com.renrifen.smartlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.core.Constants;

public class SelectDeviceType extends Activity {
    public static final int SELECT_USE_ADD=1;
    public static final int SELECT_USE_TYPE=2;
    private int type;
    /**
     * Maps each device view id to its Constants.DEVICE_TYPE value, so the clicked id gives the
     * value to return.
     */
    private SparseArray<Integer> types;
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.deviceY4:
                case R.id.deviceY5:
                    Intent data=new Intent();
                    data.putExtra("device_type", types.get(v.getId()));
                    // Echoes the mode so the caller can tell an add from a change.
                    data.putExtra("type",type);
                    setResult(RESULT_OK,data);
                    // falls through to close the screen
                case R.id.close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_type);
        findViewById(R.id.close).setOnClickListener(clickListener);
        findViewById(R.id.deviceY4).setOnClickListener(clickListener);
        findViewById(R.id.deviceY5).setOnClickListener(clickListener);
        TextView title=(TextView)findViewById(R.id.title);
        // Any value other than SELECT_USE_ADD, such as SELECT_USE_TYPE, gets the change title and
        // the smaller text size.
        type=getIntent().getIntExtra("type",SELECT_USE_ADD);
        if(type==SELECT_USE_ADD){
            title.setText(R.string.add_device);
        }else{
            title.setText(R.string.change_device_text);
            title.setTextSize(16);
        }
        types=new SparseArray<>();
        types.put(R.id.deviceY4, Constants.DEVICE_TYPE.Y04);
        types.put(R.id.deviceY5, Constants.DEVICE_TYPE.Y05);
    }
}
