package listing;

/**
 * The period an event list covers; EventAdapter.buildItems lays the rows out by it.
 */
public class EventListType {

    public enum ListKind {
        LISTA_ATRASADOS,
        LISTA_DIA,
        LISTA_SEMANA,
        LISTA_MES,
        LISTA_TODOS
    }
}
