package com.lanreVex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 版权信息
 */
public class SettingCopyRight extends LanrovanActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_copyright);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText(R.string.txtBack);
        btnBack.setOnClickListener(new CopyRightCloseListener(this));
        Button btnOk = (Button) findViewById(R.id.btnOK);
        // The OK button from the shared layout is hidden because this screen has no action.
        btnOk.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.copyRightTitle);
    }
}
