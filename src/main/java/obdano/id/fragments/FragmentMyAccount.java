/*
 * Shows the signed-in user's account form filled from the values stored in m.sp, lets the user
 * pick sex and city from dialogs, and sends the edited values to the server in an "update_account"
 * request. The hosting Main activity supplies the stored profile (sp), message dialogs and the
 * wait indicator. onCreateView must run before onClick or onFocusChange, because it assigns the
 * fields they read. The sex and city fields open their pickers both on gaining focus and on a
 * click, since their click handlers call onFocusChange directly with hasFocus true. A reply of
 * "ok" writes the new values back into m.sp, so the form shows them the next time it opens.
 */
package obdano.id.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import obdano.id.req.RegXP;
import obdano.id.req.Request;

public class FragmentMyAccount  extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * Eight inputs whose text is read as plain strings on submit; the layout ids match the ones
     * the registration form uses.
     */
    MaskedEditText etAd, etSoyad, etEm, etPw, etTel, etDT, etSex, etSehir;
    Main m;
    View root;
    Button btn;
    String secilenSehir = "";

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        root = inflater.inflate(R.layout.frag_myaccount, container, false);
        // The cast assumes the host activity is Main; any other host throws ClassCastException
        // here.
        m  = (Main) getActivity();
        Apply.normalFont(m, root);

        btn = root.findViewById(R.id.btnSetAccount);


        etAd = root.findViewById(R.id.etAd);
        etSoyad = root.findViewById(R.id.etSoyad);
        etEm = root.findViewById(R.id.etEMail);
        etPw = root.findViewById(R.id.etPw);
        etTel = root.findViewById(R.id.etTel);
        etDT = root.findViewById(R.id.etDT);
        etSex = root.findViewById(R.id.etSex);
        etSehir = root.findViewById(R.id.etSehir);


        // Every field starts with the stored profile value, and the save path resends all eight
        // fields, including the ones left unchanged.
        etAd.setText(m.sp.getAD());
        etSoyad.setText(m.sp.getSOYAD());
        etEm.setText(m.sp.getEM());
        etPw.setText(m.sp.getPW());
        etTel.setText(m.sp.getTEL());
        etDT.setText(m.sp.getDT());
        etSex.setText(m.sp.getSEX());
        etSehir.setText(m.sp.getSEHIR());

        // The focus listener opens a picker when the field gains focus; the click listeners below
        // cover a tap on a field that already has focus, which raises no new focus change.
        etSex.setOnFocusChangeListener(this);
        etSehir.setOnFocusChangeListener(this);
        etSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onFocusChange(etSex, true);
            }
        });
        etSehir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onFocusChange(etSehir, true);
            }
        });

        btn.setOnClickListener(FragmentMyAccount.this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        // Captured as final locals so the anonymous task can send them in the background and store
        // them afterwards.
        final String ad = etAd.getText().toString();
        final String soyad = etSoyad.getText().toString();
        final String em = etEm.getText().toString();
        final String pw = etPw.getText().toString();
        final String tel = etTel.getText().toString();
        final String dt = etDT.getText().toString();
        final String sex = etSex.getText().toString();
        final String sehir = etSehir.getText().toString();


        // Any empty field stops the submit with an error message; no format check is made here.
        if(ad.isEmpty() || soyad.isEmpty() || em.isEmpty() || pw.isEmpty() || tel.isEmpty() || dt.isEmpty() || sex.isEmpty() || sehir.isEmpty() )
            m.showMessage("Hata", "Kayıt Formunu Eksiksiz Doldurmalısınız");
        else
        {
            // doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run
            // on the UI thread in the order they were posted.
            AsyncTask<String, String, String> myReq = new AsyncTask <String, String, String>()
            {
                // Set to false only from onProgressUpdate; the progress message is posted before
                // the result, so onPostExecute already sees the flag.
                boolean hasNet = true;
                @Override
                protected String doInBackground(String... strings)
                {
                    String result = "";
                    try
                    {
                        // Arguments go as alternating name/value pairs; the birth date is
                        // converted with RegXP.convertBDTOSQL before sending, while the raw text
                        // is what gets stored locally on success.
                        result = Request.send("op","update_account",  "user_id", m.sp.getID(),  "ad",ad, "soyad",soyad, "em",em, "pw",pw, "tel",tel, "bd", RegXP.convertBDTOSQL(dt), "sex",sex,"sehir", sehir).getString("result");
                    }
                    catch (Exception e)
                    {
                        LOG.log("MyAccount EX : " + e.toString());
                        // Any exception, whether from the network, the reply parsing or a missing
                        // "result", is reported as a connection problem.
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
                    // Called before any branch, so every outcome dismisses the wait indicator.
                    m.hideWait();
                    if(!hasNet)
                        return;

                    // Only an exact "ok" counts as success; any other reply shows a generic retry
                    // message and leaves m.sp unchanged.
                    if(result.equals("ok"))
                    {
                        // Local values are updated only after the server accepts them, so m.sp
                        // matches what was sent.
                        m.sp.setAD(ad);
                        m.sp.setSOYAD(soyad);
                        m.sp.setEM(em);
                        m.sp.setPW(pw);
                        m.sp.setTEL(tel);
                        m.sp.setDT(dt);
                        m.sp.setSEX(sex);
                        m.sp.setSEHIR(sehir);
                        m.showMessage("Sonuç", "Hesap Bilgileriniz Güncellendi");

                    }
                    else
                        m.showMessage("Hata", "Lütfen Daha Sonra Tekrar Deneyin");
                }
            };
            myReq.execute();


        }


    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Losing focus (hasFocus false) does nothing, and since a view has one id, at most one of
        // the two pickers opens.
        if(v.getId() == R.id.etSehir && hasFocus)
        {

            // The array is also the dialog's item list, so the clicked index maps straight back to
            // the city name.
            final String[] sehirler = {"İstanbul" , "Adana" , "Adıyaman" , "Afyonkarahisar" , "Ağrı" , "Amasya" , "Ankara" , "Antalya" ,
                    "Artvin" , "Aydın" , "Balıkesir" , "Bilecik" , "Bingöl" , "Bitlis" , "Bolu" , "Burdur" , "Bursa" , "Çanakkale" , "Çankırı" , "Çorum" , "Denizli" , "Diyarbakır" , "Edirne" , "Elazığ" , "Erzincan" ,
                    "Erzurum" , "Eskişehir" , "Gaziantep" , "Giresun" , "Gümüşhane" , "Hakkâri" , "Hatay" , "Isparta" , "Mersin" , "İzmir" , "Kars" , "Kastamonu" , "Kayseri" , "Kırklareli" , "Kırşehir" , "Kocaeli" , "Konya" , "Kütahya" , "Malatya" , "Manisa" , "Kahramanmaraş" , "Mardin" , "Muğla" , "Muş" , "Nevşehir" , "Niğde" , "Ordu" , "Rize" , "Sakarya" , "Samsun" , "Siirt" , "Sinop" ,
                    "Sivas" , "Tekirdağ" , "Tokat" , "Trabzon" , "Tunceli" , "Şanlıurfa" , "Uşak" , "Van" , "Yozgat" , "Zonguldak" , "Aksaray" , "Bayburt" , "Karaman" , "Kırıkkale" , "Batman" , "Şırnak" , "Bartın" , "Ardahan" , "Iğdır" , "Yalova" , "Karabük" , "Kilis" , "Osmaniye" , "Düzce", "Türkiye Dışı"};



            AlertDialog.Builder builder = new AlertDialog.Builder(m);
            builder.setTitle("Yaşadığınız Şehiri Seçin");
            builder.setItems(sehirler, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The picked name replaces the field text; closing the dialog without a pick
                    // keeps the earlier text.
                    etSehir.setText(sehirler[which]);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }


        if(v.getId() == R.id.etSex && hasFocus)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m);
            builder.setTitle("Cinsiyet Seçimi");
            builder.setMessage("Lütfen Cinsiyetinizi Seçin");
            // Each button writes a fixed label into the field; closing the dialog without pressing
            // either keeps the old value.
            builder.setPositiveButton("Erkek", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    etSex.setText("Erkek");
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Kadın", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    etSex.setText("Kadın");
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
}
