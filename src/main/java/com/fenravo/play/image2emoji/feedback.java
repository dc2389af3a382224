/*
 * Collects a feedback message and an optional reply address and posts them as form fields to a
 * fixed web endpoint through Volley. The send button refuses an empty message by turning its label
 * into a prompt, and any typing restores the label. A successful reply closes the screen with a
 * thank-you toast. An error shows the Volley error text and leaves the screen open for another
 * try.
 */
package com.fenravo.play.image2emoji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class feedback extends AppCompatActivity {
    TextView message, email;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Button send = (Button) findViewById(R.id.feed_send);
        message = (TextView) findViewById(R.id.feed_mess);
        email = (TextView) findViewById(R.id.feed_email);
        ImageView back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Resets the label after the empty-message prompt; it runs on every edit, even
                // when the label already reads Send.
                send.setText("Send");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message is checked; the reply field may be empty and is sent as it is.
                if (message.getText().toString().equals("")) {
                    send.setText("Please Write Message");
                    return;
                }
                onClickMail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is still null if nothing was sent, since it is made on the first send.
        if (queue != null) queue.stop();
    }

    public void onClickMail() {
        String url = "https://feedback.example/mail.php";
        // One queue serves every send on this screen and is stopped when the screen goes; each
        // tap sends another POST.
        if (queue == null) queue = Volley.newRequestQueue(feedback.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // finish() only schedules the close, so the toast that follows still
                        // shows.
                        finish();
                        Toast.makeText(feedback.this, "Thank you", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(feedback.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("to", "feedback@mail.example");
                map.put("subject", "image2emoji");
                map.put("message", "Appmaker" + message.getText().toString());
                map.put("from", email.getText().toString());
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
