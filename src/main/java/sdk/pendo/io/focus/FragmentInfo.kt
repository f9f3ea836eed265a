/*
 * Holds a fragment's name, nesting level and root view hash code.
 */
package sdk.pendo.io.focus

data class FragmentInfo(val fragmentName: String, val fragmentLevel: Int, val rootViewHashCode: Int)
