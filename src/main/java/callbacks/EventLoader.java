package callbacks;

/**
 * Work that produces one value, run by AsyncLoader in the background or asked directly, as
 * ContainerFragmentsActivity does before going back.
 */
public interface EventLoader {
    Object load();
}
