package ru.pelraro.logic.content;

/**
 * An owner that shows its watched detachables to a visitor.
 */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    /**
     * Whether an event's last access ended in an access error.
     */
    enum ErrorState {
        OK,
        ACCESS_DENIED
    }

    interface Visitor {
        void visit(Detachable<?> detachable);
    }
}
