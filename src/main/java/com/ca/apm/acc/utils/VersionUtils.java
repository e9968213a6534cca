package com.ca.apm.acc.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public abstract class VersionUtils {

	public static final Pattern numberFinderPattern = Pattern.compile("-?[\\d.]+");

	private static final int VERSION_MAX_NUMBERS = 4;

	private static final String trailingString = "[a-zA-Z-_]+[A-Za-z_0-9.-]*$";
	private static final Pattern trailingPattern = Pattern.compile(trailingString);
	private static final String splitString = "\\.";
	private static final Pattern splitPattern = Pattern.compile(splitString);
	private static final String leadingZeroString = "^0*";
	private static final Pattern leadingZeroPattern = Pattern.compile(leadingZeroString);

	private static final Pattern NOT_DIGITS_OR_DOT_REGEX = Pattern.compile("[^0-9.]+");
	private static final Pattern ONLY_DIGITS_REGEX = Pattern.compile("^\\d*$");
	private static final Pattern STARTS_WITH_DIGITS = Pattern.compile("^\\d+.*");

    /**
     * Normalises the version String to produce another string with exactly the maximum number of
     * version nibbles, padding missing ones with zeros.
     * E.g., 1.2 = 1.2.0.0, 1.2.3 = 1.2.3.0; 1.2.3.4.5 has too many parts and gives null.
     * Anything from the first alphabetic character onwards is removed.
     * The remaining number (version) must be solely digits and stops, of which there are a maximum of three.
     * Leading zeros in each section is removed.
     *
     * @param version the version string
     * @return the shortened and cleaned up String, or null if the version is invalid
     */
    @Contract("null -> null")
    @Nullable
    public static String normaliseVersionString(String version) {
        if (version == null) {
            return null;
        }
        // Strip trailing non-numeric characters
        version = trailingPattern.matcher(version).replaceFirst("");
        if (version.isEmpty()) {
            return null;
        }
        String[] versionArray = splitPattern.split(version);
        List<String> versionList = new ArrayList<>(Arrays.asList(versionArray));
        if (versionList.size() > VERSION_MAX_NUMBERS) {
            return null;
        }
        while (versionList.size() < VERSION_MAX_NUMBERS) {
            versionList.add("0");
        }
        StringBuilder result = new StringBuilder();
        for (String versionPart : versionList) {
            // Reject non-numeric parts, then strip leading zeros
            if (!versionPart.matches("\\d*")) {
                return null;
            }
            versionPart = leadingZeroPattern.matcher(versionPart).replaceFirst("");
            if (versionPart.isEmpty()) {
                versionPart = "0";
            }
            if (result.length() > 0) {
                result.append(".");
            }
            result.append(versionPart);
        }
        return result.toString();
    }

    /**
     * Parse the version string as a Long.
     * This operates by treating the version string as if it were a number, where
     * each place is based on multiples of 10^4, and each version nibble is a digit.
     * Correspondingly, each version part must be a maximum of 4 digits.
     * E.g., 0.0.0.1 < 0.0.1.0 < 0.0.1.25 < 0.1.0.0 < 0.2.0.0 < 1.0.0.0
     *
     * @param version the version string
     * @return the equivalent numeric representation of the version string or null if the version is
     * invalid
     */
    @Contract("null -> null")
    @Nullable
    public static Long parseVersionToLong(String version) {
    	// An empty string maps to 0, while null falls through and returns null.
    	if (version != null && version.isEmpty()) {
    		return 0l;
    	}
        // Input must start with a digit; anything else, including null, returns null.
        if (version != null && STARTS_WITH_DIGITS.matcher(version).matches()) {
            String[] versionArray = splitPattern.split(version);
            List<String> versionList = new ArrayList<>(Arrays.asList(versionArray));
            while (versionList.size() < VERSION_MAX_NUMBERS) {
                versionList.add("0");
            }
            long finalNumber = 0;
            long multiplyFactor = 1;
            for (int i = versionList.size() - 1; i >= 0; i--) {
                String versionBitString = versionList.get(i);
                // Letters are removed inside a part, so "3rc1" is read as 31.
                versionBitString = NOT_DIGITS_OR_DOT_REGEX.matcher(versionBitString).replaceAll("");
                // Skip parts that are empty once non-digits are removed
                if (!versionBitString.isEmpty() && ONLY_DIGITS_REGEX.matcher(versionBitString).matches()) {
                    // A part of more than four digits would overflow into the next part's place,
                    // so it is rejected.
                    if (versionBitString.length() > 4) {
                        // Invalid version: digit too big
                        return null;
                    }
                    int versionBit = Integer.parseInt(versionBitString);
                    finalNumber += (versionBit * multiplyFactor);
                }
                // The factor grows even for skipped parts so that later parts keep their place.
                multiplyFactor *= 10000L;
            }
            return finalNumber;
        }
        return null;
    }

    /**
     * Parse the version string as a long, treating an unparseable version as an IllegalArgumentException.
     * See {@link VersionUtils#parseVersionToLong(String)}
     *
     * @param version the version string
     * @return the version as a long value
     * @throws IllegalArgumentException if the version string fails to parse
     */
    public static long parseVersionToLongSafe(String version) throws IllegalArgumentException {
        Long result = parseVersionToLong(version);
        if (result == null) {
            throw new IllegalArgumentException("Invalid version string: " + version);
        }
        return result;
    }

    /**
     * Takes a version string and returns a value that could be shown to a user which corresponds
     * with the version string, cut or padded with zeros to the given number of parts.
     *
     * @param version   the version string to shorten
     * @param precision up to how many . separated numbers to return. e.g. 3 for 10.2.1
     * @return null if the version is null, or a shortened form of the version
     */
    @Contract("null, _ -> null")
    public static String getMajorVersion(String version, int precision) {
        if (version == null) {
            return null;
        }

        String[] versionValue = splitPattern.split(version, precision + 1);

        StringBuilder displayVersion = new StringBuilder(versionValue[0]);

        for (int i = 1; i < precision; i++) {
            displayVersion.append(".").append(i < versionValue.length ? versionValue[i] : "0");
        }

        return displayVersion.toString();
    }

    /**
     * Represents a range of versions, or a single exact version.
     */
    public static class Range {
        private final String from;
        private final String to;

        private final boolean fromInclusive;
        private final boolean toInclusive;

        private final int precision;

        protected Range(String from, boolean fromInclusive, String to, boolean toInclusive, int precision) {
            this.from = from;
            this.to = to;
            this.fromInclusive = fromInclusive;
            this.toInclusive = toInclusive;
            this.precision = precision;
        }

        protected Range(String single, int precision) {
            this.from = single;
            this.to = single;
            this.fromInclusive = true;
            this.toInclusive = true;
            this.precision = precision;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public boolean isFromInclusive() {
            return fromInclusive;
        }

        public boolean isToInclusive() {
            return toInclusive;
        }

        public boolean isSingleValue() {
            // Only a range with equal, inclusive limits is a single value; an open range from the
            // two-limit constructor never is.
            if (from != null && from.equals(to) && fromInclusive && toInclusive) {
                return true;
            }

            return false;
        }

        /**
         * Gets the lower limit of the range if that limit is inclusive.
         *
         * @return the inclusive minimum version, or null if there is none
         */
        public String getMinimum() {
            // An exclusive lower limit gives null here, even though a limit is set.
            return fromInclusive ? from : null;
        }

        /**
         * Asks if this range includes the specified single version.  In other words:
         * Is this single version "in" this range.
         *
         * @param version the "single" version to be tested against the range
         * @return true if the version is "in" the range
         */
        public boolean includes(String version) {

            // Only the main part of the version, up to the precision, is considered. Less major versions are not taken into account
            Long longVersion = VersionUtils.parseVersionToLong(getMajorVersion(version, precision));

            // A version that cannot be parsed is never in any range.
            if (longVersion == null) {
                return false;
            }

            if (isSingleValue()) {
                // The version is cut to the precision first, so at precision 2 "1.2.9" equals the
                // single value "1.2".
                return (longVersion.equals(VersionUtils.parseVersionToLong(from)));
            }

            boolean withinBottomLimit = true;
            boolean withinTopLimit = true;

            // A limit that is null or cannot be parsed counts as no limit on that side.
            Long longFrom = VersionUtils.parseVersionToLong(from);
            if (longFrom != null) {
                // && binds tighter than ||, so equality only counts when the limit is inclusive.
                withinBottomLimit = (longVersion > longFrom || fromInclusive && longFrom.equals(longVersion));
            }

            Long longTo = VersionUtils.parseVersionToLong(to);
            if (longTo != null) {
                withinTopLimit = (longVersion < longTo || toInclusive && longTo.equals(longVersion));
            }

            if (withinBottomLimit && withinTopLimit) {
                return true;
            }

            return false;
        }

        @Override
        public String toString() {

            if (isSingleValue()) {
                return String.format("=%s", from);
            }

            // Output round-trips through parseRange, e.g. ">=1.2,<2.0"; an unset side adds neither
            // text nor a comma.
            String fromLimit = from != null ? String.format(">%s%s", fromInclusive ? "=" : "", from) : "";
            String toLimit = to != null ? String.format("<%s%s", toInclusive ? "=" : "", to) : "";

            return String.format("%s%s%s", fromLimit, !fromLimit.isEmpty() && !toLimit.isEmpty() ? "," : "", toLimit);
        }
    }

    /**
     * Parses a version range definition. Whitespace is ignored.
     * Supported forms are as follows:
     * <pre>
     * 1.2.3          = =1.2.3
     * =1.2.3         = =1.2.3
     * &gt;=1.2.3        lower limit, inclusive
     * &gt;1.2.3         lower limit, exclusive
     * &lt;=1.2.3        upper limit, inclusive
     * &lt;1.2.3         upper limit, exclusive
     * &gt;=1.2,&lt;2.0     both limits; with two limits, both must be recognised
     * </pre>
     *
     * @param range     the version range to parse
     * @param precision the version precision
     * @return a Range or null if parsing failed
     */
    @Contract("null, _ -> null")
    @Nullable
    public static Range parseRange(
        String range, int precision
    ) {
        if (range == null || range.isEmpty()) {
            return null;
        }

        // With whitespace removed first, the later split only has to handle bare commas.
        range = range.replaceAll("\\s+", "");

        // This can represent 1 up to precision parts of the final version string.
        // e.g. for precision 3: 1.0.0, 1.0, 1
        String dottedVersionRegex = String.format("(\\d+\\.){0,%d}(\\d+)", precision - 1);


        String from = null;
        String to = null;

        boolean fromInclusive = true;
        boolean toInclusive = true;

        String[] limits = range.split("\\s*,\\s*");
        if (limits.length == 0) {
            // Only commas: there is no limit to read
            return null;
        }

        // Only a single limit can be an exact version; "=" is optional and is stripped.
        if (limits.length == 1 && range.matches("=?" + dottedVersionRegex)) {
            return new Range(range.replaceAll("=", ""), precision);
        }

        // Check for lower limit
        if (limits[0].matches(">=" + dottedVersionRegex)) {
            from = limits[0].replace(">=", "");
            fromInclusive = true;
        } else if (limits[0].matches(">" + dottedVersionRegex)) {
            from = limits[0].replace(">", "");
            fromInclusive = false;
        }

        // Check for upper limit
        if (limits[limits.length - 1].matches("<=" + dottedVersionRegex)) {
            to = limits[limits.length - 1].replace("<=", "");
            toInclusive = true;
        } else if (limits[limits.length - 1].matches("<" + dottedVersionRegex)) {
            to = limits[limits.length - 1].replace("<", "");
            toInclusive = false;
        }

        // With two parts, both must parse, so "<2,>1" is rejected.
        if (limits.length == 2 && (from == null || to == null)) {
            // A broken range: if there are two limits, both must be present
            return null;
        }

        if (from == null && to == null) {
            // We didn't recognise either limit
            return null;
        }

        // An unset side takes the other side's inclusive flag; it has no effect because includes
        // ignores a null limit.
        return new Range(
            from,
            from == null ? toInclusive : fromInclusive,
            to,
            to == null ? fromInclusive : toInclusive,
            precision
        );
    }

}
