/*
 * Bottom-anchored dialog fragment that shows a title, an optional list of countries and a cancel
 * control, and reports a tapped country through CountrySelectListener. A factory method packs the
 * title, the cancel text and either string items or countries into the arguments. onCreateView
 * reads them through initData before the view exists, onViewCreated wires the list, and onStart
 * reshapes the window. Closing goes through the overridden dismiss, which plays a slide-down
 * animation first and only then dismisses the fragment.
 */
package lorredor.vpn.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ath.easyvpn.R;
import com.renveto.easyvpnfree.model.Country;

import java.util.ArrayList;

public class BottomDialog extends DialogFragment {

    /**
     * True while the slide-down exit animation runs, so repeat dismiss calls during that time do
     * nothing.
     */
    private boolean isAnimation = false;

    public interface OnClickListener {
        void click(int index);
    }

    public interface CountrySelectListener {

        void onCountrySelect(Country country);
    }

    private View mRootView;
    private OnClickListener mListener;
    private String mTitle;
    private String mCancel;
    private String[] items;


    private ArrayList<Country> listCountry;
    RecyclerView rvListCountry;
    ListCountryAdapter listCountryAdapter;
    CountrySelectListener countrySelectListener;

    public static BottomDialog newInstance(String title, String[] items){
        return newInstance(title, null, items);
    }

    public static BottomDialog newInstance(String title, String cancel, String[] items) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancel);
        args.putStringArray("items", items);
        BottomDialog fragment = new BottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the countries as a parcelable list; of the factories, this is the only one that leads
     * onViewCreated to build the country list.
     */
    public static BottomDialog newInstance(String title, String cancel, ArrayList<Country> listCountry) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancel);
        args.putParcelableArrayList("countries", listCountry);
        BottomDialog fragment = new BottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog window exists: bottom gravity, full width and a transparent
        // background make the content sit flush along the bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // An ACTION_DOWN that reaches the decor view's own touch handler closes the dialog, and
        // returning true consumes every event that reaches it.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the content is set, so the dialog shows no title bar; initData then
        // fills the fields that onViewCreated reads.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initData();
        mRootView = inflater.inflate(R.layout.bottom_lib_layout, container, false);
        // The root view is kept in a field so that dismiss animates this same view out.
        AnimationUtils.slideToUp(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        // A null or empty title hides the whole title row instead of showing an empty line.
        if (TextUtils.isEmpty(mTitle)) {
            view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }


        // With no countries the recycler view gets no adapter and listCountryAdapter stays null,
        // so updateListCountry then does nothing.
        if (listCountry != null && !listCountry.isEmpty()) {
            rvListCountry = view.findViewById(R.id.rv_list_country);
            rvListCountry.setLayoutManager(new LinearLayoutManager(view.getContext()));
            listCountryAdapter = new ListCountryAdapter(listCountry);
            listCountryAdapter.onCountrySelect = new ListCountryAdapter.OnCountrySelect() {
                @Override
                public void onCountrySelect(Country country) {
                    // The listener field is read at tap time, so setCountrySelectListener may be
                    // called after the view is built.
                    if (countrySelectListener != null) countrySelectListener.onCountrySelect(country);
                }
            };
            rvListCountry.setAdapter(listCountryAdapter);
        }

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void updateListCountry(ArrayList<Country> newList) {
        // The adapter refills in place the same list object that initData read from the arguments.
        if (listCountryAdapter != null) listCountryAdapter.updateListCountry(newList);
    }

    private void initData() {
        mTitle = getArguments().getString("title");
        if(getArguments().containsKey("items")){
            items = getArguments().getStringArray("items");
        }
        if(getArguments().containsKey("countries")){
            listCountry = getArguments().getParcelableArrayList("countries");
        }
        mCancel = getArguments().getString("cancel");

        // A missing or empty cancel text falls back to the bottom_dialog_lib_cancel resource;
        // newInstance(title, items) passes null and so always ends up with it.
        if(TextUtils.isEmpty(mCancel)){
            mCancel = getResources().getString(R.string.bottom_dialog_lib_cancel);
        }
    }

    @Override
    public void dismiss() {
        // Calls that arrive while the exit animation runs are ignored, so the framework dismiss
        // runs once per animation.
        if(isAnimation){
            return;
        }
        isAnimation = true;
        AnimationUtils.slideToDown(mRootView, new AnimationUtils.AnimationListener() {
            @Override
            public void onFinish() {
                isAnimation = false;
              // The qualified super call reaches DialogFragment.dismiss from inside the listener
              // and bypasses this override, so the animation is not started again.
              BottomDialog.super.dismiss();
            }
        });
    }

    public CountrySelectListener getCountrySelectListener() {
        return countrySelectListener;
    }

    public void setCountrySelectListener(CountrySelectListener countrySelectListener) {
        this.countrySelectListener = countrySelectListener;
    }
}
