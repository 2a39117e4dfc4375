package app.trade;

/**
 * Serialized sub-records
 */
public interface SubRecord extends BaseRecord {
}
