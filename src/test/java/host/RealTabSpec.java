package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shadow: replaces Robolectric's fake TabSpec so that the real TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
