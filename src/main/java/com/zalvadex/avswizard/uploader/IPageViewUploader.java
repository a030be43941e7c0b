package com.zalvadex.avswizard.uploader;

/**
 * Marks the uploader's page views that take the source of the sessions from the user.
 */
public interface IPageViewUploader {
}
