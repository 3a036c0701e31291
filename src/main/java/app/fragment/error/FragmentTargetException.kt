/*
 * Concrete state exception that FragmentStateException or FragmentException handlers also catch.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentTargetException(fragment: Fragment, message: String?) :
    FragmentStateException(fragment, message)
