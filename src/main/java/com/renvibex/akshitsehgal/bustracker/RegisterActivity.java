/*
 * Registers a new account through a chain of asynchronous steps, each started from the previous
 * step's completion callback. The steps are: create the auth user with email and password, set its
 * display name to branch#type, write the profile record, and for a School make sure the branch has
 * Specifications timings. Any failure goes to failed, which drops the progress dialog, shows the
 * message and leaves the user on this screen. Success goes to openMain. The register button runs
 * validate first, then the network check, and only then register.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Fragments.DemoFragment;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.UserAdd;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;

/**
 * Creates an account, names it "<branch>#<type>" and stores the user's record under
 * <branch>/<type>/<uid>. A School also gets default bus timings when its branch has none.
 */
public class RegisterActivity extends AppCompatActivity {

    private Utility util;
    private Toolbar toolbar;
    private EditText school, name, email, phone, password;
    private Spinner typeSpinner;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        util = new Utility(this);

        toolbar = findViewById(R.id.toolbar);
        school = findViewById(R.id.school);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        typeSpinner = findViewById(R.id.account_type);
        registerButton = findViewById(R.id.register_button);
        // The school name becomes a database key and the part of the display name before '#'.
        school.setFilters(new InputFilter[]{Utility.keyCharacterFilter()});

        // The entries are School, Driver and Parent, the types MainActivity knows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.account_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setSubtitle(R.string.app_name);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes before the network check, so empty fields are flagged even when
                // offline.
                if (validate()) {
                    if (!util.isNetworkAvailableAndConnected()) {
                        Toast.makeText(RegisterActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        register();
                    }
                }
            }
        });

        // A recreated screen already has the dialog back from its saved state.
        if (savedInstanceState == null) {
            new DemoFragment().show(getSupportFragmentManager(), "DemoFragment");
        }
    }

    /**
     * Every empty field is flagged, not only the first one.
     */
    private boolean validate() {
        boolean valid = true;
        // setError(null) on a filled field clears a mark left by an earlier attempt.
        for (EditText field : new EditText[]{school, name, email, phone, password}) {
            if (TextUtils.isEmpty(field.getText().toString())) {
                field.setError("Required.");
                valid = false;
            } else {
                field.setError(null);
            }
        }
        return valid;
    }

    /**
     * Each step starts only when the one before it succeeded: account, display name, record and,
     * for a School, the timings.
     */
    private void register() {
        util.showProgressDialog("Registering");
        // branch and type are captured now, so changes to the form while the calls run do not
        // change what gets stored.
        final String branch = school.getText().toString();
        // The spinner text is used exactly as shown: it becomes the part after '#' in the display
        // name and the second database key.
        final String type = typeSpinner.getSelectedItem().toString();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email.getText().toString(),
                password.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // getUser on the result is the account just created, which
                            // createUserWithEmailAndPassword also signs in.
                            setDisplayName(task.getResult().getUser(), branch, type);
                        } else {
                            failed(task.getException().getMessage());
                        }
                    }
                });
    }

    private void setDisplayName(final FirebaseUser user, final String branch, final String type) {
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setDisplayName(branch + "#" + type)
                .build();
        user.updateProfile(request).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    saveUser(user, branch, type);
                } else {
                    failed(task.getException().getMessage());
                }
            }
        });
    }

    /**
     * "none" stands for the route and the license, which their own screens set later.
     */
    private void saveUser(FirebaseUser user, final String branch, final String type) {
        // The arguments are email, uid, name and phone, followed by the two "none" values.
        UserAdd record = new UserAdd(email.getText().toString(), user.getUid(),
                name.getText().toString(), phone.getText().toString(), "none", "none");
        // Keyed by uid under the chosen type, the same path ProfileFragment listens on.
        FirebaseDatabase.getInstance().getReference().child(branch).child(type).child(user.getUid())
                .setValue(record, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            failed(databaseError.getMessage());
                        } else if (type.equals("School")) {
                            addDefaultTimings(branch);
                        } else {
                            openMain();
                        }
                    }
                });
    }

    /**
     * The timings are in the "HH:MM - HH:MM am" form that BusTimingsEditor parses. Timings a
     * branch already has are kept.
     */
    private void addDefaultTimings(String branch) {
        final DatabaseReference specRef = FirebaseDatabase.getInstance().getReference()
                .child(branch).child("Specifications");
        // A single read checks whether the branch already has timings, for example when a second
        // School account registers under the same name.
        specRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    openMain();
                } else {
                    // Morning range first, then evening, matching the order the subscription
                    // screen labels Morning and Evening.
                    specRef.setValue(new Specification("07:00 - 08:00 am", "02:00 - 03:00 pm"),
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null)
                                        openMain();
                                    else
                                        failed(databaseError.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                failed(databaseError.getMessage());
            }
        });
    }

    private void openMain() {
        // Reached only after the last step succeeded, so this closes the dialog that register
        // opened.
        util.dismissProgressDialog();
        Toast.makeText(this, "Registered Successfully", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps Back from returning to the registration screen.
        finish();
    }

    /**
     * Every step's failure ends here. The form keeps its input, so the user can correct it and
     * press the button again.
     */
    private void failed(String message) {
        util.dismissProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
