/*
 * Describes a distributor entry: a name, the build properties of the devices it applies to, and a
 * list of key/value variables ranked by priority. BuildInfo is an immutable snapshot of Android
 * build fields, made through its builder. CURRENT captures the running device once, when the class
 * is initialised, and other BuildInfo objects are compared against it. Distributor and Variable
 * define value equality so they work in hash-based collections, and Variable also orders by
 * priority for sorting.
 */
package ru.pelraro.logic.content;

import android.os.Build;
import android.support.annotation.NonNull;

import java.util.List;

public class Distributor {

    private final String mName;
    private final BuildInfo mBuildInfo;
    /**
     * Stored as passed in, without a copy, so later changes by the caller show through
     * getVariables and affect equals and hashCode.
     */
    private final List<Variable>  mVariable;

    public Distributor(String name, BuildInfo buildInfo, List<Variable> variable) {
        mName = name;
        mBuildInfo = buildInfo;
        mVariable = variable;
    }

    public String getName() {
        return mName;
    }

    public BuildInfo getBuildInfo() {
        return mBuildInfo;
    }

    public List<Variable> getVariables() {
        return mVariable;
    }

    @Override
    public String toString() {
        return "Distributor{" +
                "mName='" + mName + '\'' +
                ", mBuildInfo=" + mBuildInfo +
                ", mVariable=" + mVariable +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Distributor)) return false;

        Distributor that = (Distributor) o;

        // Name, build info and variable list must all be equal, with a null matching only a null.
        // List equality depends on order, so the same variables in another order are not equal.
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mBuildInfo != null ? !mBuildInfo.equals(that.mBuildInfo) : that.mBuildInfo != null) return false;
        return mVariable != null ? mVariable.equals(that.mVariable) : that.mVariable == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same three fields that equals compares, using 0 for
        // a null field.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mBuildInfo != null ? mBuildInfo.hashCode() : 0);
        result = 31 * result + (mVariable != null ? mVariable.hashCode() : 0);
        return result;
    }

    public static final class BuildInfo {

        /**
         * Built once at class load from android.os.Build. Build.TIME is a long, so it goes through
         * setTime and is stored as its decimal string.
         */
        private static final BuildInfo CURRENT = BuildInfo.builder()
                .setBoard(Build.BOARD)
                .setBootloader(Build.BOOTLOADER)
                .setBrand(Build.BRAND)
                .setDevice(Build.DEVICE)
                .setFingerprint(Build.FINGERPRINT)
                .setHardware(Build.HARDWARE)
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL)
                .setProduct(Build.PRODUCT)
                .setTime(Build.TIME)
                .setTags(Build.TAGS)
                .build();
        private final String board;
        private final String bootloader;
        private final String brand;
        private final String device;
        private final String fingerprint;
        private final String hardware;
        private final String manufacturer;
        private final String model;
        private final String product;
        private final String time;
        private final String tags;

        /**
         * Copies every builder field, so later changes to the builder do not affect an instance
         * that has already been built.
         */
        private BuildInfo(BuildInfoBuilder buildInfoBuilder) {

            board = buildInfoBuilder.board;
            bootloader = buildInfoBuilder.bootloader;
            brand = buildInfoBuilder.brand;
            device = buildInfoBuilder.device;
            fingerprint = buildInfoBuilder.fingerprint;
            hardware = buildInfoBuilder.hardware;
            manufacturer = buildInfoBuilder.manufacturer;
            model = buildInfoBuilder.model;
            product = buildInfoBuilder.product;
            tags = buildInfoBuilder.tags;
            time = buildInfoBuilder.time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BuildInfo)) return false;

            BuildInfo buildInfo = (BuildInfo) o;

            // Each check is skipped when this object's field is null, so a null field here matches
            // any value in the other object, null included. For example, a BuildInfo with only
            // brand set equals CURRENT whenever the device has that brand. CURRENT.equals of that
            // same object fails as soon as a non-null device field meets a null there, so the
            // result depends on which side calls equals.
            if (board != null && !board.equals(buildInfo.board)) return false;
            if (bootloader != null && !bootloader.equals(buildInfo.bootloader)) return false;
            if (brand != null && !brand.equals(buildInfo.brand)) return false;
            if (device != null && !device.equals(buildInfo.device)) return false;
            if (fingerprint != null && !fingerprint.equals(buildInfo.fingerprint)) return false;
            if (hardware != null && !hardware.equals(buildInfo.hardware)) return false;
            if (manufacturer != null && !manufacturer.equals(buildInfo.manufacturer)) return false;
            if (model != null && !model.equals(buildInfo.model)) return false;
            if (product != null && !product.equals(buildInfo.product)) return false;
            if (tags != null && !tags.equals(buildInfo.tags)) return false;
            return !(time != null && !time.equals(buildInfo.time));

        }

        @Override
        public int hashCode() {
            // Hashes every field, with null as 0, in order from board through tags and then time.
            int result = board != null ? board.hashCode() : 0;
            result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
            result = 31 * result + (brand != null ? brand.hashCode() : 0);
            result = 31 * result + (device != null ? device.hashCode() : 0);
            result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
            result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
            result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = 31 * result + (model != null ? model.hashCode() : 0);
            result = 31 * result + (product != null ? product.hashCode() : 0);
            result = 31 * result + (tags != null ? tags.hashCode() : 0);
            result = 31 * result + (time != null ? time.hashCode() : 0);
            return result;
        }

        /**
         * Starts a builder with all fields null. Fields left unset stay null and then match
         * anything when the built object is the receiver of equals.
         */
        public static BuildInfoBuilder builder() {
            return new BuildInfoBuilder();
        }

        /**
         * Returns the same shared instance on every call.
         */
        public static BuildInfo current() {
            return CURRENT;
        }

        /**
         * Mutable collector of the eleven string fields. Each setter stores its argument and
         * returns this so calls chain, and build can be called repeatedly, taking a fresh snapshot
         * each time.
         */
        public static final class BuildInfoBuilder {
            private String board;
            private String bootloader;
            private String brand;
            private String device;
            private String fingerprint;
            private String hardware;
            private String manufacturer;
            private String model;
            private String product;
            private String tags;
            private String time;

            /**
             * Private, so builders are obtained only through BuildInfo.builder().
             */
            private BuildInfoBuilder() {
            }

            public BuildInfoBuilder setBoard(String board) {
                this.board = board;
                return this;
            }

            public BuildInfoBuilder setBootloader(String bootloader) {
                this.bootloader = bootloader;
                return this;
            }

            public BuildInfoBuilder setBrand(String brand) {
                this.brand = brand;
                return this;
            }

            public BuildInfoBuilder setDevice(String device) {
                this.device = device;
                return this;
            }

            public BuildInfoBuilder setFingerprint(String fingerprint) {
                this.fingerprint = fingerprint;
                return this;
            }

            public BuildInfoBuilder setHardware(String hardware) {
                this.hardware = hardware;
                return this;
            }

            public BuildInfoBuilder setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
                return this;
            }

            public BuildInfoBuilder setModel(String model) {
                this.model = model;
                return this;
            }

            public BuildInfoBuilder setProduct(String product) {
                this.product = product;
                return this;
            }

            public BuildInfoBuilder setTags(String tags) {
                this.tags = tags;
                return this;
            }

            /**
             * Sets the time field as text directly, so setTimeText("42") gives the same field as
             * setTime(42).
             */
            public BuildInfoBuilder setTimeText(String time) {
                this.time = time;
                return this;
            }

            /**
             * Converts the long with String.valueOf, so 42 becomes "42" and build times are
             * compared as strings in equals.
             */
            public BuildInfoBuilder setTime(long time) {
                this.time = String.valueOf(time);
                return this;
            }

            public BuildInfo build() {
                return new BuildInfo(this);
            }
        }
    }

    /**
     * Key/value entry with a priority. Equality and hashing use only key and value, while ordering
     * uses only priority, so two variables that are equal can still compare as different in order.
     */
    public static final class Variable implements Comparable {

        private final String mKey;
        private final String mValue;
        private final int mPriority;

        public Variable(String key, String value, int priority) {
            mKey = key;
            mValue = value;
            mPriority = priority;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Compares the priorities directly rather than subtracting them, which avoids int
         * overflow. Priorities 3 and 7 give -1, 7 and 3 give 1, and equal priorities give 0.
         */
        public int compareByPriority(@NonNull Variable var) {
            return  mPriority < var.mPriority ? -1 : (mPriority == var.mPriority ? 0 : 1);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Variable)) return false;

            Variable variable = (Variable) o;

            // Priority is not compared, so entries with the same key and value but different
            // priorities are equal.
            if (mKey != null ? !mKey.equals(variable.mKey) : variable.mKey != null) return false;
            return mValue != null ? mValue.equals(variable.mValue) : variable.mValue == null;

        }

        @Override
        public int hashCode() {
            int result = mKey != null ? mKey.hashCode() : 0;
            result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
            return result;
        }

        /**
         * Implements raw Comparable, so the argument is cast to Variable and must be one. Sorting
         * variables with priorities 5, 1, 3 gives the order 1, 3, 5.
         */
        @Override
        public int compareTo(@NonNull Object var) {
            return compareByPriority((Variable) var);
        }
    }
}
