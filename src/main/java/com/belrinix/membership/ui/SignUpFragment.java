/*
 * Builds a registration or profile form from field definitions the server supplies, lets the
 * member fill it in, and submits it. A boolean argument picks the mode: newInstance(true) gives
 * profile editing, while the plain constructor used by the sign-in screens gives registration.
 * onCreateView sets up the drawer, list, footer and header, then loadFields asks either
 * get_registration_fields or member/profile. The reply becomes a MemberFields model shown through
 * RegisterFieldsAdapter. Row taps open a date picker or the options drawer, both of which write
 * into the MemberField and refresh the adapter. The footer button validates and posts to update,
 * finalise_subscription or register.
 */
package com.belrinix.membership.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belrinix.membership.PuttiMember;
import com.belrinix.membership.R;
import com.belrinix.membership.RegisterFieldsAdapter;
import com.belrinix.membership.Settings;
import com.belrinix.membership.Theme;
import com.belrinix.membership.model.MemberField;
import com.belrinix.membership.model.MemberFields;
import com.belrinix.membership.network.GsonResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Get registration fields that business has setup.
 * Member to fill in all the required fields.
 */
public class SignUpFragment extends BaseFragment {

    /**
     * Argument key for the edit-profile flag that onCreate reads.
     */
    private static final String KEY_EDIT_PROFILE = "editProfile";

    private ListView inputListView;
    private DrawerLayout drawerLayout;
    /**
     * Side panel listing a field's options. mOnItemClickListener opens it and mRightDrawerListener
     * closes it.
     */
    private RightDrawer mRightDrawer;

    /**
     * Null until a field request succeeds; onRegisterBtnClick returns early while it is null.
     */
    private MemberFields memberFields = null;
    private RegisterFieldsAdapter fieldsAdapter;
    /**
     * Terms HTML from the registration-fields reply. It stays null in profile mode and before that
     * reply arrives.
     */
    private String termsAndConditionsStr;

    /**
     * True for profile editing; false by default, including when no arguments were set.
     */
    private boolean mEditProfile;

    public static SignUpFragment newInstance(boolean editProfile) {
        SignUpFragment signUpFragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_EDIT_PROFILE, editProfile);
        signUpFragment.setArguments(args);
        return signUpFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with new SignUpFragment(), so the flag
        // keeps its false default.
        if (getArguments() != null) {
            mEditProfile = getArguments().getBoolean(KEY_EDIT_PROFILE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Theme theme = Theme.getInstance();

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Locked closed so swiping cannot open the drawer; only code opens it, when an option
        // field is tapped, and openDrawer still works under this lock mode.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.findViewById(R.id.option_list_header).setBackgroundColor(theme.MENU_HEADER_BG);

        mRightDrawer = (RightDrawer) view.findViewById(R.id.right_drawer);
        mRightDrawer.setListener(mRightDrawerListener);

        inputListView = (ListView) view.findViewById(R.id.input_fields_list);
        inputListView.setOnItemClickListener(mOnItemClickListener);

        // The footer is attached here, before initRegistrationFields sets any adapter; older
        // Android versions require addFooterView to come before setAdapter.
        setupFooterView();

        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setColorFilter(theme.HEADER_FONT);
        backButton.setOnClickListener(this);

        ImageButton btnLogout = (ImageButton) view.findViewById(R.id.btn_logout);
        // Logout is available only in profile mode; in registration mode the button is hidden
        // below.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PuttiMember.getInstance().logout();
            }
        });

        TextView lblTitle = (TextView) view.findViewById(R.id.title_text_view);
        lblTitle.setTextColor(theme.HEADER_FONT);

        if (mEditProfile) {
            lblTitle.setText(R.string.lbl_profile);

        } else {
            btnLogout.setVisibility(View.GONE);
        }

        // Fields are requested only after all views exist, because the response callback sets the
        // adapter on inputListView.
        loadFields();
        return view;
    }

    private void setupFooterView() {
        // Add footer view
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated with the list as parent but not attached, so list layout params apply;
        // addFooterView attaches it.
        View footerView = layoutInflater.inflate(R.layout.footer_sign_up, inputListView, false);

        ImageButton registerButton = (ImageButton) footerView.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        // Added with no data object, so getItemAtPosition returns null for the footer row, and
        // mOnItemClickListener skips it.
        inputListView.addFooterView(footerView);

        TextView tncTextView = (TextView) footerView.findViewById(R.id.terms_conditions_text_view);
        tncTextView.setTextColor(Theme.getInstance().HEADER_FONT);
        tncTextView.setOnClickListener(this);

        // Profile mode hides the terms link and swaps the register image for an update image. The
        // button id stays the same, so onClick still routes it to onRegisterBtnClick.
        if (mEditProfile) {
            tncTextView.setVisibility(View.GONE);
            registerButton.setImageResource(R.drawable.btn_update);
        }
    }

    private void loadFields() {
        Map<String, String> params = new HashMap<>();

        params.put("business_id", Settings.BUSINESS_ID);
        // member_id exists once SignInPasswordFragment's validate step has stored it; for a new
        // member it is absent and the key is left out.
        String memberId = PuttiMember.getInstance().getMemberData("member_id");
        if (memberId != null) params.put("member_id", memberId);

        // Profile requests also send the stored member_token.
        if (mEditProfile) {
            String token = PuttiMember.getInstance().getMemberData("member_token");
            params.put("member_token", token);
        }

        // Request Signup Fields
        if (mEditProfile) {
            // Profile mode fetches the member's current values from member/profile; registration
            // mode fetches the business's field set.
            getProfileFieldsRequest(params);

        } else {
            getFieldsRequest(params);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_register) {
            this.onRegisterBtnClick();

        } else if (id == R.id.terms_conditions_text_view) {
            // Passes termsAndConditionsStr as loaded so far; before the fields reply it is null,
            // and the terms page then shows nothing.
            addNewFragment(TermsAndConditionsFragment.getInstance(termsAndConditionsStr));

        } else if (id == R.id.btn_back) {
            onBackBtnClick();
        }
    }

    // ===============================================================
    private void onRegisterBtnClick() {
        // Taps are ignored until the fields have loaded.
        if (memberFields == null) return;
        if (!memberFields.hasValidated()) {
            // When validation fails, the rows are redrawn, the required-field toast is shown, and
            // nothing is sent.
            fieldsAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.msg_required_filed), Toast.LENGTH_LONG).show();

        } else {
            Map<String, String> params = new HashMap<>();

            params.put("business_id", Settings.BUSINESS_ID);
            // All field values go under the data key as one string built by
            // MemberFields.getRequestParamString.
            params.put("data", memberFields.getRequestParamString());

            String memberId = PuttiMember.getInstance().getMemberData("member_id");
            if (memberId != null) params.put("member_id", memberId);

            String memberToken = PuttiMember.getInstance().getMemberData("member_token");
            if (memberToken != null) params.put("member_token", memberToken);

            // Request Registration
            if (mEditProfile) {
                // Profile mode always posts to update. Otherwise isExists, set by the email check,
                // tells an existing but unsubscribed member from a new one. Example: a member
                // arriving from the password screen has isExists true and mEditProfile false, so
                // the call goes to finalise_subscription.
                updateRequest("v1/member/update", params);

            } else if (PuttiMember.isExists) {
                registerRequest("v1/member/finalise_subscription", params);

            } else {
                registerRequest("v1/member/register", params);
            }
        }
    }

    private void initRegistrationFields(JsonArray data) {
        // Replaces any earlier model and adapter, so a repeated reply rebuilds the list from
        // scratch.
        memberFields = new MemberFields(data.getAsJsonArray());

        fieldsAdapter = new RegisterFieldsAdapter(mActivity, memberFields);
        inputListView.setAdapter(fieldsAdapter);
    }

    private void getFieldsRequest(final Map<String, String> params) {
        sendRequest("v1/business/get_registration_fields", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        JsonObject obj = response.data.getAsJsonObject();

                        initRegistrationFields(obj.getAsJsonArray("fields"));

                        // putti_tnc must be present in the reply; it is read after the list has
                        // been built.
                        termsAndConditionsStr = obj.get("putti_tnc").getAsString();
                        break;

                    case 607:
                    case 608:
                        // Codes 607 and 608 log out here and in the profile and update requests,
                        // but not in registerRequest, where they fall through to the dialog.
                        PuttiMember.getInstance().logout();
                        break;

                    default:
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

    private void registerRequest(String url, Map<String, String> params) {
        sendRequest(url, GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        // A registration success goes to the activity's onLoginSuccess like a
                        // normal login; debug builds also show a confirmation dialog.
                        mActivity.onLoginSuccess(response.data.getAsJsonObject());
                        if (Settings.DEBUG)
                            showDialog(SignUpFragment.this.getString(R.string.msg_register_login_success));
                        break;

                    default:
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

    private void getProfileFieldsRequest(final Map<String, String> params) {
        sendRequest("v1/member/profile", GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        JsonObject obj = response.data.getAsJsonObject();
                        initRegistrationFields(obj.getAsJsonArray("profile"));
                        break;

                    case 607:
                    case 608:
                        PuttiMember.getInstance().logout();
                        break;

                    default:
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

    private void updateRequest(String url, Map<String, String> params) {
        sendRequest(url, GsonResponse.class, params, new Response.Listener<GsonResponse>() {
            @Override
            public void onResponse(GsonResponse response) {
                hideLoadingView();
                switch (response.status.code) {
                    case 200:
                        // A profile update only shows a toast; the screen stays open with the
                        // edited values.
                        Toast.makeText(SignUpFragment.this.getActivity(), SignUpFragment.this.getString(R.string.lbl_profile_updated), Toast.LENGTH_LONG).show();
                        break;

                    case 607:
                    case 608:
                        PuttiMember.getInstance().logout();
                        break;

                    default:
                        showDialog(response.status.message);
                        break;
                }
            }
        });
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row yields null here, so tapping it returns at once.
            final MemberField field = (MemberField) inputListView.getItemAtPosition(position);
            if (field == null) return;
            // DATE fields always use the picker, even if they also have options. Other fields open
            // the drawer only when hasOptions is true, so plain rows do nothing here.
            if (field.type == MemberField.FieldType.DATE) {
                selectFieldDate(field);

            } else if (field.hasOptions()) {
                mRightDrawer.setupWithMemberField(field);
                drawerLayout.openDrawer(Gravity.END);
            }
        }
    };

    private RightDrawer.Listener mRightDrawerListener = new RightDrawer.Listener() {
        @Override
        public void closeDrawer() {
            drawerLayout.closeDrawer(Gravity.END);
            // Closing also refreshes the list, so a choice made in the drawer shows up in its row.
            fieldsAdapter.notifyDataSetChanged();
        }
    };

    private void selectFieldDate(final MemberField field) {
        // Dates are stored as yyyy-MM-dd, the same format onDateSet writes back.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance();
        // An empty or unparsable value leaves the calendar at the current date; a parse failure is
        // only logged.
        if (!TextUtils.isEmpty(field.enteredValue)) {
            try {
                cal.setTime(dateFormat.parse(field.enteredValue));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar and DatePicker both count months from zero, so monthOfYear
                        // passes straight through; monthOfYear 0 is written as 01 by the MM
                        // pattern.
                        cal.set(year, monthOfYear, dayOfMonth);
                        field.enteredValue = dateFormat.format(cal.getTime());
                        fieldsAdapter.notifyDataSetChanged();
                    }
                },
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
