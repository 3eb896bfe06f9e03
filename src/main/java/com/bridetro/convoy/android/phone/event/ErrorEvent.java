/*
 * Bundles an error's tag, message and title with a RetrofitError; Lombok generates the accessors
 * and the all-fields constructor.
 */
package com.bridetro.convoy.android.phone.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import retrofit.RetrofitError;

@Data
@AllArgsConstructor
public class ErrorEvent {
    private String tag;
    private String message;
    private String title;
    private RetrofitError retrofitError;
}
