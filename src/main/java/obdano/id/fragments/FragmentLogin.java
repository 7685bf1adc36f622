/*
 * Logs in with email and password and, on success, copies the returned profile into SP before
 * moving to the this-device screen. Both fields must be filled. A failed request clears hasNet
 * through a progress update, which runs before onPostExecute and makes it return early. Any answer
 * other than "ok" shows a wrong-credentials message and stores nothing.
 */
package obdano.id.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.vicmikhailau.maskededittext.MaskedEditText;

import org.json.JSONObject;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentLogin extends Fragment implements View.OnClickListener
{
    MaskedEditText etEm, etPw;
    Main m;
    View root;
    Button btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.frag_login, container, false);
        m = (Main) getActivity();
        Apply.normalFont(m, root);

        btn = root.findViewById(R.id.btnLogin);
        etEm = root.findViewById(R.id.etEMail);
        etPw = root.findViewById(R.id.etPw);
        btn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        final String em = etEm.getText().toString();
        final String pw = etPw.getText().toString();

        if(em.isEmpty() || pw.isEmpty())
            m.showMessage("Hata", "E-Posta ve Şifrenizi Girmelisiniz");
        else
        {
            AsyncTask<String, String, JSONObject> myReq = new AsyncTask<String, String, JSONObject>()
            {
                boolean hasNet = true;
                @Override
                protected void onPreExecute()
                {
                    m.showWait("Giriş Yapılıyor");
                }

                @Override
                protected JSONObject doInBackground(String... strings)
                {
                    try
                    {
                        // The answer is the whole user object, with result beside the profile
                        // fields.
                        return Request.send("op","login", "em",em, "pw",pw);
                    }
                    catch (Exception e)
                    {
                        LOG.log("Login Ex : " + e);
                        publishProgress();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    Toast.makeText(m, "Lütfen Internet Bağlantınızı Kontrol Edin", Toast.LENGTH_SHORT).show();
                    hasNet = false;
                }

                @Override
                protected void onPostExecute(JSONObject user) {
                    m.hideWait();
                    if(!hasNet)
                        return;

                    // A missing result key reads as an empty string and takes the error branch.
                    if(user.optString("result").equals("ok"))
                    {
                        // This id is what Main checks on its next start to skip the options
                        // screen.
                        m.sp.setID(user.optString("id"));
                        m.sp.setAD(user.optString("ad"));
                        m.sp.setSOYAD(user.optString("soyad"));
                        m.sp.setEM(user.optString("em"));
                        // The typed password is stored here, not a value from the answer.
                        m.sp.setPW(pw);
                        m.sp.setTEL(user.optString("tel"));
                        // The server's year-month-day birth date becomes day/month/year, so
                        // 1990-04-15 becomes 15/04/1990; a value that does not match exactly, such
                        // as an empty one, is stored unchanged.
                        m.sp.setDT(user.optString("bd").replaceAll("^(\\d{4})-(\\d{2})-(\\d{2})$", "$3/$2/$1"));
                        m.sp.setSEX(user.optString("sex"));
                        m.sp.setSEHIR(user.optString("sehir"));
                        // Stacked, so back returns to the login screen.
                        m.navigateTo(new FragmentSetThisDevice(), "set_this_device", true);
                    }
                    else
                        m.showMessage("Hata", "E-Posta veya Şifre Hatalı");
                }
            };
            myReq.execute();
        }
    }
}
