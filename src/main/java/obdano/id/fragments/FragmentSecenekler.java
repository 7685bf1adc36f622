package obdano.id.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;

public class FragmentSecenekler extends Fragment
        implements View.OnClickListener{
    View root;
    Main m;
    Button btnRegister, btnLogin, btnForgetPw;
    ArrayList<String> packlist = new ArrayList<>();
    ArrayList<String> olanbizimuygulamalar = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_secenekler, container, false);
        m = (Main) getActivity();
        String packageName;
        final List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : packages) {
            Log.d("Device Package:", ai.packageName);
            packageName = ai.packageName;

            if(packageName.equals("obdano.com.tr.meeterproject")){
                Log.e("meeter var","meeter bulundu ");
                olanbizimuygulamalar.add(ai.packageName);
            }

            if(packageName.equals("obdano.id")){
                Log.e("reederid","reederid");
                olanbizimuygulamalar.add(ai.packageName);
            }


            if(packageName.equals("com.application.catalog")){
                Log.e("catalog","catalog");
                olanbizimuygulamalar.add(ai.packageName);
            }

            if(packageName.equals("obdano.connect")){
                Log.e("  obdano.connect","  obdano.connect");
                olanbizimuygulamalar.add(ai.packageName);
            }
            if(packageName.equals("obdano.com.tr.uygulamalar")){
                Log.e("  obdano.connect","  obdano.connect");
                olanbizimuygulamalar.add(ai.packageName);
            }


            else {
                packlist.add(ai.packageName);
            }
        }

        String melike = "";
        for(int i = 0; i < olanbizimuygulamalar.size(); i++){


            melike+=olanbizimuygulamalar.get(i)+" - ";

        }

        final String finalMelike = melike;
        new AsyncTask<String,String,String>(){
            String response;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.e("meliek", finalMelike);
                Log.e("mac", getMacAddress(getActivity()));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    response = Jsoup.connect("http://services.example/script/application.php").
                            data("mac",getMacAddress(getActivity()) ).data("package", finalMelike).get().text();
                    Log.e("response", response);

                } catch (IOException e) {
                    Log.e("internet yok ",e.toString());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e("telefon izni verilemedi",e.toString());
                } catch(Exception e){
                    Log.e("hata",e.toString());
                }
                return null;
            }
        }.execute();
        Apply.normalFont( m,root );

        btnRegister = root.findViewById(R.id.btnRegister);
        btnLogin = root.findViewById(R.id.btnLogin);
        btnForgetPw = root.findViewById(R.id.btnForgetPW);
        btnRegister.setOnClickListener( this );
        btnLogin.setOnClickListener( this );
        btnForgetPw.setOnClickListener( this );
        return root;
    }

    @Override
    public void onClick(View v) {
        if( v.equals( btnRegister ) )
            m.navigateTo(new FragmentRegister(), "register", true);
        if( v.equals( btnLogin ) )
            m.navigateTo(new FragmentLogin(), "login", true);
        if( v.equals( btnForgetPw ) )
            m.navigateTo(new FragmentForgetPW(), "forgetpw", true);
    }

    public String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            return "Device don't have mac address or wi-fi is disabled";
        }
        return macAddress;
    }

}
