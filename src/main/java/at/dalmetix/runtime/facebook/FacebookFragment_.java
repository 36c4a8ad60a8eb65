/*
 * Builds FacebookFragment instances through the fragment-builder pattern: builder() returns a
 * FragmentBuilder_, and its build() creates a FacebookFragment_ and gives it the arguments
 * collected on the builder.
 */
package at.dalmetix.runtime.facebook;

import org.androidannotations.api.builder.FragmentBuilder;

public final class FacebookFragment_
        extends FacebookFragment
{

    public static FacebookFragment_.FragmentBuilder_ builder() {
        return new FacebookFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FacebookFragment_.FragmentBuilder_, FacebookFragment>
    {

        @Override
        public FacebookFragment build() {
            FacebookFragment_ fragment_ = new FacebookFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
