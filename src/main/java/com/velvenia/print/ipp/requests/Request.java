package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.DelimiterTag;
import com.hp.jipp.model.Operation;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.Media;

import java.net.URI;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Function;

/**
 * Represents an IPP request.
 *
 * @param <T> Response type.
 */
public interface Request<T> {
    /**
     * @return a representation of an operation.
     */
    Operation getOperation();

    /**
     * @return a fresh new array of request contents.
     */
    AttributeGroup[] getAttributesForUri(final URI printerUri);

    /**
     * A response mapper to the ipp typed response object.
     *
     * @return a response mapper.
     */
    Function<Response, T> getResponseConverter();

    /**
     * Override if needed to return data.
     *
     * @return the binary data used in this request.
     */
    default Optional<Media> getMedia() {
        // By default a request carries no document data, only attributes.
        return Optional.empty();
    }

    /**
     * @return the request timeout
     */
    Duration getTimeout();

    /**
     * Add attribute to the request.
     */
    void addAttribute(DelimiterTag groupTag, Attribute<?> attribute);
}
