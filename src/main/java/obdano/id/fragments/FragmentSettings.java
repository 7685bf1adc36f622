package obdano.id.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentSettings extends Fragment
        implements CompoundButton.OnCheckedChangeListener {
    View root;
    Main m;
    Button btnMyAccount, btnMyDevices;
    Switch swMarketting, swKonum, swSes, swWipe;
    int sonSwitchId = 0;
    boolean sonSecim = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate( R.layout.frag_settings, container, false);
        m = (Main)getActivity();
        Apply.normalFont( m,root );
        LOG.cancelSetupNofification(m);

        swMarketting = root.findViewById( R.id.swMarketting );
        swKonum = root.findViewById( R.id.swLocation );
        swSes = root.findViewById( R.id.swSound );
        swWipe = root.findViewById( R.id.swWipe );

        swMarketting.setChecked( m.sp.isMarkettingEnabled() );
        swKonum.setChecked( m.sp.isLocationEnabled() );
        swSes.setChecked( m.sp.isSoundEnabled() );
        swWipe.setChecked( m.sp.isWipeEnabled() );

        swMarketting.setOnCheckedChangeListener( FragmentSettings.this );
        swKonum.setOnCheckedChangeListener( FragmentSettings.this );
        swSes.setOnCheckedChangeListener( FragmentSettings.this );
        swWipe.setOnCheckedChangeListener( FragmentSettings.this );

        btnMyAccount = root.findViewById(R.id.btnMyAcount);
        btnMyDevices = root.findViewById(R.id.btnMyDevices);

        btnMyAccount.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.navigateTo( new FragmentMyAccount(), "my_account", true );
            }
        } );
        btnMyDevices.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.navigateTo( new FragmentMyDeviceSettings(), "my_device_settings", true );
            }
        } );

        m.chkDeviceAdmin();

        //Lokasyon izni varsa gözükecek
        if(!m.sp.izinKonumOk()){
            swKonum.setVisibility(View.GONE);
        }
        if(m.sp.izinKonumOk()){
            swKonum.setVisibility(View.VISIBLE);
        }

        //Storage izni varsa gözükecek
        if(!m.sp.izinStorageOk()){
            swWipe.setVisibility(View.GONE);
        }
        if(m.sp.izinStorageOk()){
            swWipe.setVisibility(View.VISIBLE);
        }


        return root;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        sonSwitchId = id;
        sonSecim = isChecked;
        if( id == R.id.swMarketting )
            m.sp.setMarkettingEnabled( isChecked );
        if( id == R.id.swLocation )
            m.sp.setLocationEnabled( isChecked );
        if( id == R.id.swSound )
            m.sp.setSoundEnabled( isChecked );
        if( id == R.id.swWipe )
            m.sp.setWipeEnabled( isChecked );
        new AsyncTask<String,String,String>(){
            boolean hasNet = true;
            @Override
            protected void onPreExecute() {
                m.showWait("Ayarlar Güncelleniyor");
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    Request.send("op", "update_settings", "user_id", m.sp.getID(), "device_id", m.sp.getDeviceId(),
                            "marketing", m.sp.isMarkettingEnabled() ? "1" : "0", "location", m.sp.isLocationEnabled() ? "1" : "0", "sound", m.sp.isSoundEnabled() ? "1" : "0",
                            "wipe", m.sp.isWipeEnabled() ? "1" : "0");
                } catch( Exception ex ){
                    LOG.log("Update Settings EX : "+ex);
                    publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                Toast.makeText(m, "Lütfen Internet Bağlantınızı Kontrol Edin", Toast.LENGTH_SHORT).show();
                hasNet = false;
                if( sonSwitchId == R.id.swMarketting )
                    m.sp.setMarkettingEnabled( !sonSecim );
                if( sonSwitchId == R.id.swLocation )
                    m.sp.setLocationEnabled( !sonSecim );
                if( sonSwitchId == R.id.swSound )
                    m.sp.setSoundEnabled( !sonSecim );
                if( sonSwitchId == R.id.swWipe )
                    m.sp.setWipeEnabled( !sonSecim );
                sonSwitchId = 0;
                swMarketting.setOnCheckedChangeListener( null );
                swKonum.setOnCheckedChangeListener( null );
                swSes.setOnCheckedChangeListener( null );
                swWipe.setOnCheckedChangeListener( null );
                swMarketting.setChecked( m.sp.isMarkettingEnabled() );
                swKonum.setChecked( m.sp.isLocationEnabled() );
                swSes.setChecked( m.sp.isSoundEnabled() );
                swWipe.setChecked( m.sp.isWipeEnabled() );
                swMarketting.setOnCheckedChangeListener( FragmentSettings.this );
                swKonum.setOnCheckedChangeListener( FragmentSettings.this );
                swSes.setOnCheckedChangeListener( FragmentSettings.this );
                swWipe.setOnCheckedChangeListener( FragmentSettings.this );
            }

            @Override
            protected void onPostExecute(String s) {
                m.hideWait();
                if( !hasNet )
                    return;
                m.showMessage( "Sonuç", "Ayarlarınız Güncellendi" );
            }
        }.execute();
    }
    public void permResult(boolean success){
        if(!success){
            Toast.makeText(getActivity(), "Uzaktan Denetim Yapabilmek İçin Konum ve SD Kart Erişim İzinlerini Vermelisiniz",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {

            }
        };

        handler.postDelayed(r, 2000);

    }
}
