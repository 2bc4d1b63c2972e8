package app.ads;

/**
 * Two strings read back by TwoStringCreator: a name and its value. Either may be null.
 */
public final class NoteRepository {
    public final String nome;
    public final String valor;

    public NoteRepository(String nome, String valor) {
        this.nome = nome;
        this.valor = valor;
    }
}
