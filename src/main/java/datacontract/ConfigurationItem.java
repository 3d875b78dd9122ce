/*
 * Holds a single configuration value, the maximum distance, as a double.
 */
package datacontract;

public class ConfigurationItem {
    public double maxDistance;
}
