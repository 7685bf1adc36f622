/*
 * Creates a new account from name, surname, email and password. The form shares field ids with the
 * account screen, but the phone, birth date, sex and city fields are hidden and hold placeholder
 * text, so the shared all-fields-filled check passes. The "register" request sends those four as
 * empty strings. The server's "result" reply picks one of three outcomes: "email_exists" gives a
 * specific error, "ok" shows a success message and calls m.goBack, and anything else gives a
 * generic retry message. onFocusChange holds the same city and sex pickers as the account screen.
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

public class FragmentRegister extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
{
    MaskedEditText etAd, etSoyad, etEm, etPw, etTel, etDT, etSex, etSehir;
    Main m;
    View root;
    Button btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        root = inflater.inflate(R.layout.frag_register, container, false);
        // The cast assumes the host activity is Main, which supplies the dialogs, the wait
        // indicator and navigation.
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

        // GONE takes these fields out of the layout, so they use no space and cannot be edited.
        etTel.setVisibility(View.GONE);
        etDT.setVisibility(View.GONE);
        etSex.setVisibility(View.GONE);
        etSehir.setVisibility(View.GONE);


        // Hidden fields get placeholder values so the form passes validation; they are sent empty
        etTel.setText("000 000 00 00");
        etDT.setText("00/00/0000");
        etSex.setText("Erkek");
        etSehir.setText("Ankara");

        // Only the submit button gets a listener here; no focus or click listeners are set on the
        // hidden fields.
        btn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        // Captured as final locals so the anonymous task can read them on the worker thread.
        final String ad = etAd.getText().toString();
        final String soyad = etSoyad.getText().toString();
        final String em = etEm.getText().toString();
        final String pw = etPw.getText().toString();
        final String tel = etTel.getText().toString();
        final String dt = etDT.getText().toString();
        final String sex = etSex.getText().toString();
        final String sehir = etSehir.getText().toString();


        // Because the hidden fields hold placeholders, in practice only the four visible fields
        // can fail this check.
        if(ad.isEmpty() || soyad.isEmpty() || em.isEmpty() || pw.isEmpty() || tel.isEmpty() || dt.isEmpty() || sex.isEmpty() || sehir.isEmpty()  )
            m.showMessage("Hata", "Kayıt Formunu Eksiksiz Doldurmalısınız");
        else
        {
            AsyncTask<String, String, String> myReq = new AsyncTask<String, String, String>()
            {
                // Set to false only from onProgressUpdate, which runs before onPostExecute, so a
                // failed request skips the result handling.
                boolean hasNet = true;
                @Override
                protected String doInBackground(String... strings)
                {
                    String result = "";
                    try
                    {
                        // Only logs the converted birth date; the converted value is not part of
                        // the request.
                        LOG.log("Doğrum Tarihi = " + dt + " ---> TO SQL : " + RegXP.convertBDTOSQL(dt));

                        // Arguments go as alternating name/value pairs; the placeholder values are
                        // replaced by empty strings, so only the four visible fields carry data.
                        result = Request.send("op","register","ad",ad, "soyad",soyad, "em",em, "pw",pw, "tel","", "bd","","sex","","sehir", "").getString("result");
                    }
                    catch (Exception e)
                    {
                        LOG.log("Register Ex : " + e.toString());
                        // Any exception, including a reply without "result", is reported to the
                        // user as a connection problem.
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

                    // The duplicate-email reply is checked first and keeps the form open with its
                    // input, so the user can change the address and retry.
                    if(result.equals("email_exists"))
                        m.showMessage("Hata", "Bu E-Posta Acme Hesap'a Zaten Kayıtlı");


                    else if(result.equals("ok"))
                    {
                        m.showMessage("Sonuç", "Acme Hesabınız Oluşturuldu. Lütfen Giriş Yapın");
                        // Leaves this screen only after a successful registration; on any failure
                        // the typed input stays in place.
                        m.goBack();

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
        // Losing focus does nothing, and since a view has one id, at most one picker opens per
        // call.
        if(v.getId() == R.id.etSehir && hasFocus)
        {

            // The array doubles as the dialog's item list, so the clicked index maps straight back
            // to the city name.
            final String[] sehirler = {"İstanbul" , "Adana" , "Adıyaman" , "Afyonkarahisar" , "Ağrı" , "Amasya" , "Ankara" , "Antalya" ,
                    "Artvin" , "Aydın" , "Balıkesir" , "Bilecik" , "Bingöl" , "Bitlis" , "Bolu" , "Burdur" , "Bursa" , "Çanakkale" , "Çankırı" , "Çorum" , "Denizli" , "Diyarbakır" , "Edirne" , "Elazığ" , "Erzincan" ,
                    "Erzurum" , "Eskişehir" , "Gaziantep" , "Giresun" , "Gümüşhane" , "Hakkâri" , "Hatay" , "Isparta" , "Mersin" , "İzmir" , "Kars" , "Kastamonu" , "Kayseri" , "Kırklareli" , "Kırşehir" , "Kocaeli" , "Konya" , "Kütahya" , "Malatya" , "Manisa" , "Kahramanmaraş" , "Mardin" , "Muğla" , "Muş" , "Nevşehir" , "Niğde" , "Ordu" , "Rize" , "Sakarya" , "Samsun" , "Siirt" , "Sinop" ,
                    "Sivas" , "Tekirdağ" , "Tokat" , "Trabzon" , "Tunceli" , "Şanlıurfa" , "Uşak" , "Van" , "Yozgat" , "Zonguldak" , "Aksaray" , "Bayburt" , "Karaman" , "Kırıkkale" , "Batman" , "Şırnak" , "Bartın" , "Ardahan" , "Iğdır" , "Yalova" , "Karabük" , "Kilis" , "Osmaniye" , "Düzce", "Türkiye Dışı"};



            AlertDialog.Builder builder = new AlertDialog.Builder(m);
            builder.setTitle("Yaşadığınız Şehiri Seçin");
            builder.setItems(sehirler, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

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
