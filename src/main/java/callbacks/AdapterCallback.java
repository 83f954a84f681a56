package callbacks;

/**
 * Marks an object that an adapter receives from its activity. It declares no members.
 */
public interface AdapterCallback {
}
