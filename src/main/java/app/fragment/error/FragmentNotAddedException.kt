/*
 * Concrete fragment exception that passes its fragment and message to the base.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentNotAddedException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
