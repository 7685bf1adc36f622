/*
 * Fetches the user's devices from the server as soon as the view is built, and lets a tap adopt
 * one as this phone's device. The background request fills two parallel lists, ids and names, from
 * the same array entries, and a tap uses its list position to read both. The choice is saved to SP
 * and settings opens on the back stack.
 */
package obdano.id.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

import obdano.id.Main;
import obdano.id.R;
import obdano.id.req.Apply;
import obdano.id.req.LOG;
import obdano.id.req.Request;

public class FragmentDeviceList extends Fragment implements AdapterView.OnItemClickListener
{
    Main m;
    View root;
    ListView lv;
    /**
     * Kept at the same index as names: entry i of both comes from device i of the answer.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.frag_device_list, container, false);
        m = (Main) getActivity();
        Apply.normalFont(m, root);

        lv = root.findViewById(R.id.lvDevices);
        lv.setOnItemClickListener(this);

        new AsyncTask<String, String, JSONArray>()
        {
            boolean hasNet = true;
            @Override
            protected void onPreExecute()
            {
                m.showWait("Cihazlarınız Yükleniyor");
            }

            @Override
            protected JSONArray doInBackground(String... strings)
            {
                try
                {
                    // A missing devices array throws and takes the same toast path as a network
                    // failure.
                    return Request.send("op","device_list", "user_id",m.sp.getID()).getJSONArray("devices");
                }
                catch (Exception e)
                {
                    LOG.log("Device List Ex : " + e);
                    // This runs before onPostExecute, so a failed request returns early there
                    // instead of reading the null array.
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
            protected void onPostExecute(JSONArray devices) {
                m.hideWait();
                if(!hasNet)
                    return;

                for(int i = 0; i < devices.length(); i++)
                {
                    ids.add(devices.optJSONObject(i).optString("id"));
                    names.add(devices.optJSONObject(i).optString("name"));
                }
                // Rows follow the answer's order, so a row's position is also its index in ids.
                lv.setAdapter(new ArrayAdapter<>(m, android.R.layout.simple_list_item_1, names));
                if(names.isEmpty())
                    m.showMessage("Sonuç", "Kayıtlı Cihazınız Bulunmuyor. Lütfen Yeni Cihaz Ekleyin");
            }
        }.execute();

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // For example, if Tablet and then Telefon were answered, tapping position 1 stores the
        // second id and the name Telefon.
        m.sp.setDeviceId(ids.get(position));
        m.sp.setDeviceName(names.get(position));
        m.navigateTo(new FragmentSettings(), "settings", true);
    }
}
