/*
 * State exception subtype that forwards its fragment and message unchanged.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentRetainException(fragment: Fragment, message: String?) :
    FragmentStateException(fragment, message)
