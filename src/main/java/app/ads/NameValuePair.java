package app.ads;

/**
 * Two strings read back by TwoStringCreator: a name and its value. Either may be null.
 */
public final class NameValuePair {
    public final String nome;
    public final String valor;

    public NameValuePair(String nome, String valor) {
        this.nome = nome;
        this.valor = valor;
    }
}
