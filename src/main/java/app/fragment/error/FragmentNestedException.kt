/*
 * Concrete state exception that passes its fragment and message unchanged.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentNestedException(fragment: Fragment, message: String?) :
    FragmentStateException(fragment, message)
