package com.selvimex.components.otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.domain.MizeResponse;

import org.json.JSONObject;

/**
 * Second step of the OTP check: the user types the code sent to MOBILE_NUMBER; it is checked at
 * /validate/alternateNumber. A match ends the OTP screen with RESULT_OK and MOBILE_NUMBER; a
 * mismatch shows the server's message.
 */
public class OTPVerifyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otp_verify_fragment, container, false);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final EditText codeText = view.findViewById(R.id.otp_code_text);
        ((TextView) view.findViewById(R.id.otp_verify_title)).setText("Enter the code sent to " + args.getString("MOBILE_NUMBER", ""));
        Button verify = view.findViewById(R.id.verifyOTPButton);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(args, codeText.getText().toString().trim());
            }
        });
        return view;
    }

    private void verify(final Bundle args, String code) {
        try {
            JSONObject request = new JSONObject();
            request.put("mobileNumber", args.getString("MOBILE_NUMBER"));
            request.put("otp", code);
            request.put("entityId", args.getString("ENTITY_ID"));
            request.put("entityName", args.getString("ENTITY_NAME"));
            request.put("functionCode", args.getString("FUNCTION_CODE"));
            Bundle bundle = new Bundle();
            bundle.putString("serviceUrl", "/validate/alternateNumber");
            bundle.putString("search_request", request.toString());
            new RequestOTPAsync((AppCompatActivity) getActivity(), bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    if (result == null || result.getMeta() == null || getActivity() == null)
                        return;
                    if ("SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                        Intent data = new Intent();
                        data.putExtra("MOBILE_NUMBER", args.getString("MOBILE_NUMBER"));
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        String message = "";
                        for (int i = 0; result.getMeta().getAppMessages() != null && i < result.getMeta().getAppMessages().size(); i++) {
                            message += result.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                        }
                        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Info", message, "OK");
                    }
                }
            }).executeOnExecutor(RequestOTPAsync.THREAD_POOL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
