/*
 * Abstract middle layer that groups the state-related fragment exception subtypes.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentStateException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
