// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

/** Image uploads (multipart image[file]) and serving every stored file under uploads/<uuid>.<ext>. */
public class UploadsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("upload/images/create.json", this::create);
        s.prefix("uploads/", this::serve);
    }

    private JsonObject create(Req r) {
        Store.Account me = r.requireAccount();
        Req.FilePart file = r.file("image[file]");
        if (file == null || file.bytes.length == 0) {
            throw ApiError.invalid("请选择图片");
        }
        Store.Upload u = r.store.addUpload(me, file);
        JsonObject body = new JsonObject();
        body.add("image", Json.image(r, u));
        return body;
    }

    private JsonObject serve(Req r) {
        String name = r.path.substring("uploads/".length());
        int dot = name.lastIndexOf('.');
        Store.Upload u = r.store.upload(dot < 0 ? name : name.substring(0, dot));
        if (u == null || u.bytes == null) {
            throw ApiError.notFound("文件不存在");
        }
        r.sendRaw(u.content_type, u.bytes);
        return null;
    }
}
