package fragments;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {

    /**
     * A new instance of the fragment class named, through its no-argument constructor.
     */
    public static Fragment create(String fragmentClassName) {
        return new androidx.fragment.app.FragmentFactory()
                .instantiate(FragmentFactory.class.getClassLoader(), fragmentClassName);
    }
}
