package app.fragment

import androidx.fragment.app.Fragment

/**
 * Unchecked, so callers need not declare it; subclasses must pass the related fragment.
 */
abstract class FragmentException(/**
 * Returns the fragment this exception relates to.
 * @return the fragment
 */
val fragment: Fragment, message: String?) : RuntimeException(message)
