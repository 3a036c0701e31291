/*
 * Concrete state exception, catchable alone or as a FragmentStateException.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentTagException(fragment: Fragment, message: String?) :
    FragmentStateException(fragment, message)
