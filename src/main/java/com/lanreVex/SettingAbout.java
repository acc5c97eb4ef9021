package com.lanreVex;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovan.DeviceProfile;
import com.lanrovan.UserSession;

public class SettingAbout extends LanrovanActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        // The returned instance is not kept.
        UserSession.getInstance();

        // version
        String version = UserSession.getVersion();
        StringBuilder versionBuffer = new StringBuilder(version);
        String patch = DeviceProfile.getInstance().getPatchVersion();
        // The patch is added only when non-empty; for example, version "2.1" with patch "3" gives
        // "2.1.3".
        if (patch.length() > 0) {
            versionBuffer.append(".");
            versionBuffer.append(patch);
        }
        String aboutTitle = getString(R.string.copyRightVersion, versionBuffer.toString()); 
        TextView title = ((TextView) findViewById(R.id.id_aboutTitle));
        title.setText(aboutTitle);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new AboutCloseListener(this));
        Button btnOk = (Button) findViewById(R.id.btnOK);

        // 版权信息
        btnOk.setOnClickListener(new AboutCopyRightListener(this));
    }
}
