/*
 * Asks the server to mail the password for a typed email address. An empty field is refused at
 * once. Otherwise a background request posts the address and reads back only the result string:
 * "ok" shows a success message and any other answer shows a not-registered message, while a failed
 * request shows only a toast.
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

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentForgetPW extends Fragment implements View.OnClickListener
{
    MaskedEditText etEm;
    Main m;
    View root;
    Button btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.frag_forget_pw, container, false);
        m = (Main) getActivity();
        Apply.normalFont(m, root);

        btn = root.findViewById(R.id.btnForgetPW);
        etEm = root.findViewById(R.id.etEMail);
        btn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        final String em = etEm.getText().toString();

        if(em.isEmpty())
            m.showMessage("Hata", "E-Posta Adresinizi Girmelisiniz");
        else
        {
            AsyncTask<String, String, String> myReq = new AsyncTask<String, String, String>()
            {
                boolean hasNet = true;
                @Override
                protected void onPreExecute()
                {
                    m.showWait("Lütfen Bekleyin");
                }

                @Override
                protected String doInBackground(String... strings)
                {
                    // Starts empty so a failed request still returns a string; by the time
                    // onPostExecute runs, hasNet is already false and the string is never
                    // compared.
                    String result = "";
                    try
                    {
                        // getString throws when the answer has no result key, and that case is
                        // then handled like a lost connection.
                        result = Request.send("op","forget_pw", "em",em).getString("result");
                    }
                    catch (Exception e)
                    {
                        LOG.log("Forget PW Ex : " + e);
                        // Posted ahead of the finish message, so the toast and the hasNet change
                        // come first.
                        publishProgress();
                    }
                    return result;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    Toast.makeText(m, "Lütfen Internet Bağlantınızı Kontrol Edin", Toast.LENGTH_SHORT).show();
                    hasNet = false;
                }

                @Override
                protected void onPostExecute(String result) {
                    m.hideWait();
                    if(!hasNet)
                        return;

                    // Every answer other than "ok", including an error from the server, is
                    // reported as an unknown address.
                    if(result.equals("ok"))
                        m.showMessage("Sonuç", "Şifreniz E-Posta Adresinize Gönderildi");
                    else
                        m.showMessage("Hata", "Bu E-Posta Adresi Kayıtlı Değil");
                }
            };
            myReq.execute();
        }
    }
}
