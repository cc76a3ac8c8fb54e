package ru.pelraro.logic.content;

/**
 * An owner that shows its watched detachables to a visitor.
 */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    interface Visitor {
        void visit(Detachable<?> detachable);
    }
}
