/*
 * Reads the entered name and refuses an empty one with a toast. Otherwise it chains two
 * asynchronous Firebase tasks: an anonymous sign-in and, after it succeeds, a profile update that
 * sets the display name. The activity finishes only once the profile update completes, whether or
 * not it succeeded. If the sign-in fails or leaves no current user, no callback closes the screen
 * and the user can tap again.
 */
package com.quarerix.cookierecipes;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Signs in anonymously under the entered name, then closes, so that the feedback tab shows the
 * review form when it resumes.
 */
public class RegistrationActivity extends AppCompatActivity {

    EditText editName;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mAuth = FirebaseAuth.getInstance();
        editName = (EditText) findViewById(R.id.editName);
        Button buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns the Editable into plain text, and trimming makes a name of
                // only spaces count as empty.
                final String name = String.valueOf(editName.getText()).trim();
                if (name.length() == 0) {
                    Toast.makeText(RegistrationActivity.this, getText(R.string.textEnterName), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the success path is listened to, so a failed sign-in shows nothing and
                // leaves the button usable.
                mAuth.signInAnonymously().addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        FirebaseUser user = mAuth.getCurrentUser();
                        // Guards the case where sign-in reported success but no user is current;
                        // the screen then stays open.
                        if (user == null) return;
                        // The name must be saved before finishing: the review form posts
                        // getDisplayName as the author.
                        UserProfileChangeRequest profile = new UserProfileChangeRequest.Builder()
                                .setDisplayName(name).build();
                        user.updateProfile(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Runs on any completion, so a failed profile update still closes
                                // the screen, with the user signed in but without the new name.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }
}
