/*
 * Visitor over the four kinds of mail item, with one method per kind, each returning a result of
 * type R chosen by the implementation.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public interface MailItemVisitor<R> {

    R visit(MailMessage mailMessage);

    R visit(MailThread mailThread);

    R visit(MailThreadRepresentation mailThreadRepresentation);

    R visit(MetaThread metaThread);
}
