/*
 * A content provider that maps every URI to a file in the app's external Pictures folder, using
 * the URI's last path segment as the file name. openFile, query and getType all work from that
 * name. query returns a single-row cursor holding the name and size, while insert, delete and
 * update do nothing.
 */
package com.valmezo.chat;

/** 精简版文件 Provider：按 URI 末段取外部 Pictures 目录下的文件，.apk 报安装包类型，其余按 image/jpeg。*/
public class MiniProvider extends android.content.ContentProvider {
  private java.io.File resolve(android.net.Uri u){
    String name=u.getLastPathSegment();
    java.io.File dir=new java.io.File(getContext().getExternalFilesDir(null),"Pictures");
    // getName keeps only the final name component, so a segment such as "a/b.jpg" maps to b.jpg
    // directly inside Pictures.
    return new java.io.File(dir,new java.io.File(name).getName());}
  @Override public boolean onCreate(){return true;}
  @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri u,String m)throws java.io.FileNotFoundException{
    // Any mode containing "w" (for example "w", "rw" or "wt") opens read-write, creating and
    // truncating the file; every other mode, null included, opens read-only.
    return android.os.ParcelFileDescriptor.open(resolve(u),m!=null&&m.contains("w")?( android.os.ParcelFileDescriptor.MODE_READ_WRITE|android.os.ParcelFileDescriptor.MODE_CREATE|android.os.ParcelFileDescriptor.MODE_TRUNCATE):android.os.ParcelFileDescriptor.MODE_READ_ONLY);}
  @Override public android.database.Cursor query(android.net.Uri u,String[] p,String s,String[] a,String o){
    java.io.File f=resolve(u);if(p==null)p=new String[]{"_display_name","_size"};
    android.database.MatrixCursor c=new android.database.MatrixCursor(p);Object[] row=new Object[p.length];
    // Columns other than name and size are left null; a missing file reports size 0, because
    // File.length returns 0 for a file that does not exist.
    for(int i=0;i<p.length;i++){if("_display_name".equals(p[i]))row[i]=f.getName();else if("_size".equals(p[i]))row[i]=f.length();else row[i]=null;}
    c.addRow(row);return c;}
  @Override public String getType(android.net.Uri u){String n=u.getLastPathSegment();return (n!=null&&n.endsWith(".apk"))?"application/vnd.android.package-archive":"image/jpeg";}
  @Override public android.net.Uri insert(android.net.Uri u,android.content.ContentValues v){return null;}
  @Override public int delete(android.net.Uri u,String s,String[] a){return 0;}
  @Override public int update(android.net.Uri u,android.content.ContentValues v,String s,String[] a){return 0;}
}
