/*
 * Gates the app on privacy-policy consent. If the stored flag is already set, onCreate goes
 * straight to AppStart and finishes. Otherwise the user must tick the checkbox and press btnEx,
 * which saves the flag, while the two text links open XieYiActivity for the agreement or the
 * policy.
 */
package com.draletro.mesh.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draletro.mesh.smart.ui.base.XActivity;
import com.draletro.mesh.smart.utils.SPUtils;

public class SplashActivity extends XActivity {
    @Bind(R.id.btn_ex)
    Button btnEx;
    @Bind(R.id.tv_xieyi)
    TextView tvXieyi;
    @Bind(R.id.tv_celve)
    TextView tvCelve;
    @Bind(R.id.checkbox)
    CheckBox checkbox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // The flag is read only after the layout is set and the views are bound. When it is true,
        // the splash is skipped and finish removes it from the back stack.
        boolean privacyPolicyFlag = SPUtils.getPrivacyPolicyFlag(this);
        if (privacyPolicyFlag) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            finish();
        }
    }

    @OnClick({R.id.btn_ex, R.id.tv_xieyi, R.id.tv_celve})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.btn_ex:
                if(checkbox.isChecked()){
                    // The flag is saved before AppStart starts, so the next launch skips this
                    // screen.
                    SPUtils.savePrivacyPolicyFlag(this, true);
                    Intent intent = new Intent(this, AppStart.class);
                    startActivity(intent);
                    finish();
                }else {
                    // With the box unticked, a toast asks the user to read and agree, and the
                    // screen stays open.
                    Toast.makeText(this, "请阅读并同意服务协议和隐私政策", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_xieyi:
                Intent intent = new Intent(this, XieYiActivity.class);
                // TAG selects the document XieYiActivity shows: 1 from tvXieyi here, 2 from
                // tvCelve below.
                intent.putExtra("TAG",1);
                startActivity(intent);
                break;
            case R.id.tv_celve:
                Intent intent2 = new Intent(this, XieYiActivity.class);
                intent2.putExtra("TAG",2);
                startActivity(intent2);
                break;
        }
    }
}
