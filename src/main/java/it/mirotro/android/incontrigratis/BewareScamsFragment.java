/*
 * Static fragment that inflates the beware-scams layout and keeps its instance across
 * configuration changes by calling setRetainInstance in onCreateView.
 */
package it.mirotro.android.incontrigratis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BewareScamsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        return inflater.inflate(R.layout.fragment_beware_scams, container, false);
    }
}
