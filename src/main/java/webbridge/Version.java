package webbridge;

/**
 * Represents a version of the device bridge.
 *
 * This class encapsulates version information for the bridge system, supporting
 * semantic versioning with major, minor, and patch components, plus an optional suffix.
 */
public class Version {
    /**
     * Values are not range-checked, so negative numbers are stored and printed as given.
     */
    private final int major;        // Major version number (breaking changes)
    private final int minor;        // Minor version number (new features, backward compatible)
    private final int patch;        // Patch version number (bug fixes, backward compatible)
    private final String suffix;    // Optional version suffix (e.g., "alpha", "beta", "rc1")

    /**
     * Constructor method for creating a version instance.
     *
     * @param major Major version number
     * @param minor Minor version number
     * @param patch Patch version number
     * @param suffix Optional version suffix (can be null)
     */
    public Version(int major, int minor, int patch, String suffix) {
        // There is no validation. For example, Version(-1, 0, 0, null) prints "-1.0.0".
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.suffix = suffix;
    }

    /**
     * Getter for the major version number.
     *
     * @return the major version number
     */
    int getMajor() { return major; }

    /**
     * Getter for the minor version number.
     *
     * @return the minor version number
     */
    int getMinor() { return minor; }

    /**
     * Getter for the patch version number.
     *
     * @return the patch version number
     */
    int getPatch() { return patch; }

    /**
     * Getter for the version suffix.
     *
     * @return the version suffix (may be null or empty)
     */
    String getSuffix() { return suffix; }

    /**
     * Converts the version to a standardized string format.
     *
     * Format: major.minor.patch[.suffix]
     * Examples: "3.0.0", "3.0.0.alpha", "3.0.0.rc1"
     *
     * @return formatted version string
     */
    public String toVersionString()
    {
        // Build base version string (major.minor.patch)
        String versionStr = major + "." + minor + "." + patch;

        // Append suffix if present and not empty
        if(suffix != null && !suffix.isEmpty())
        {
            // The suffix is joined with a dot, not a hyphen: (3, 1, 4, "beta") gives "3.1.4.beta".
            // A null or empty suffix gives "3.1.4".
            versionStr = versionStr + "." + suffix;
        }

        // The suffix is inserted without escaping, so any dots in it become extra segments.
        return versionStr;
    }
}
