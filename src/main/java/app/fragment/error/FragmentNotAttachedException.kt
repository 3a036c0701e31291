/*
 * Concrete fragment exception, outside the state group, forwarding its fragment and message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentNotAttachedException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
