/*
 * Marks each comment in a fetched page as the logged-in user's own or not, and copies the first
 * attached resource's file path, width and height onto the comment so views can read image data
 * straight from it. TalkViewModel holds the single shared instance and applies it inside its
 * comment-fetch streams. The list passed in is changed in place and the same object is returned.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

/**
 * Stateless, so the one shared INSTANCE can serve every stream at once.
 */
final class CommentListPostProcessor extends Lambda<ListResult<Talk.Comment>> implements kotlin.jvm.functions.Function1<ListResult<Talk.Comment>, ListResult<Talk.Comment>> {
	public static final CommentListPostProcessor INSTANCE = new CommentListPostProcessor();

	CommentListPostProcessor() {
		super(1);
	}

	@Override
	final public ListResult<Talk.Comment> invoke(ListResult<Talk.Comment>  listResult) {
		Intrinsics.checkNotNullParameter(listResult, "it");
		// Read once per page, so every comment in the page is compared against the same login id.
		String loginUserId = UserRepository.INSTANCE.getLoginUserId();
		Iterator<Talk.Comment> iterator = listResult.getItems().iterator();
		while (iterator.hasNext()) {
			Comment comment = iterator.next();
			// Intrinsics.areEqual is null-aware, so a null login id matches only a comment whose
			// user id is also null.
			comment.setSelf(Intrinsics.areEqual(loginUserId, comment.getUserId()));

			// image path and size come from the first attached resource
			List<Comment.Resource> resourceList = comment.getResource();
			Comment.Resource firstResource;
			String filePath;
			// A null or empty resource list both give a null image path. Only the first resource
			// counts: with two images, the second is ignored.
			if (resourceList != null && (firstResource = CollectionsKt.firstOrNull(resourceList)) != null) {
				filePath = firstResource.getFilePath();
			} else {
				filePath = null;
			}
			comment.setImagePath(filePath);
			List<Comment.Resource> resourceList2 = comment.getResource();
			int num = 0;
			Comment.Resource firstResource2;
			Integer imgWidth;
			int width;
			// Each of the three lookups repeats the null and empty checks on its own, so a missing
			// width falls back to 0 even when a path was found.
			if (resourceList2 != null && (firstResource2 = CollectionsKt.firstOrNull(resourceList2)) != null && (imgWidth = firstResource2.getImgWidth()) != null) {
				width = imgWidth;
			} else {
				width = 0;
			}
			// Example: a first resource with path "a.jpg", width 640 and no height gives imagePath
			// "a.jpg", imageWidth 640 and imageHeight 0.
			comment.setImageWidth(width);
			List<Comment.Resource> resourceList3 = comment.getResource();
			if (resourceList3 != null) {
				Comment.Resource firstResource3 = CollectionsKt.firstOrNull(resourceList3);
				if (firstResource3 != null) {
					Integer imgHeight = firstResource3.getImgHeight();
					if (imgHeight != null) {
						num = imgHeight;
					}
				}
			}
			// num keeps its starting 0 unless a first resource with a non-null height exists.
			comment.setImageHeight(num);
		}
		// Returned as the same instance, so anything else holding this list sees the updated
		// comments.
		return listResult;
	}
}
