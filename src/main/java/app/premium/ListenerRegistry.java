package app.premium;

import task.reminder.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registro de listeners usando WeakReference para evitar vazamentos.
 */
public abstract class ListenerRegistry {
    // Conjunto sincronizado de referências fracas
    private static final Set<WeakReference<ResultCallback>> listeners =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Registra um listener para futuras notificações.
     *
     * @param cb Callback a ser registrado.
     */
    public static void register(ResultCallback cb) {
        // WeakReference compares by identity. Registering the same callback twice stores two
        // entries, and that callback is notified twice per broadcast.
        listeners.add(new WeakReference<>(cb));
    }

    public static void unregister(ResultCallback cb) {
        listeners.removeIf(ref -> ref.get() == cb);
    }

    /**
     * Notifica todos os listeners vivos e remove os que foram coletados.
     *
     * @param skus Valor repassado a cada listener.
     */
    public static void broadcast(Object skus) {
        // Copia as referências atuais para um set seguro de iteração
        Set<WeakReference<ResultCallback>> snapshot;
        // Copying a synchronized set needs its lock held. Iterating the copy lets callbacks
        // register or be removed during the loop.
        synchronized (listeners) {
            snapshot = new HashSet<>(listeners);
        }
        // Notifica e limpa inválidos
        for (WeakReference<ResultCallback> ref : snapshot) {
            ResultCallback cb = ref.get();
            if (cb != null) {
                cb.onResult(skus);
            } else {
                // Cleared references are removed only here, so entries build up until the next
                // broadcast.
                listeners.remove(ref);
            }
        }
    }

}
