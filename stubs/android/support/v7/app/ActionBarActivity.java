// Stand-in for the support library's ActionBarActivity: the served support versions have either it
// (25.x) or the generic findViewById the code relies on (26+), never both. A subclass of
// AppCompatActivity with nothing else.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
