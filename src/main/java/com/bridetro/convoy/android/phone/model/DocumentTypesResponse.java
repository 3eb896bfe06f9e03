/*
 * Wraps a list of DocumentType entries in a single DocumentTypes field, with Lombok accessors.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.List;

import lombok.Data;

@Data
public class DocumentTypesResponse {
    private List<DocumentType> DocumentTypes;
}
