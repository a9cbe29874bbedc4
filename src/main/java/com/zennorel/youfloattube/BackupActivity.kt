/*
 * Backs up and restores the app's database file through the Storage Access Framework. Tapping
 * either layout launches a create-document or open-document picker under its own request code.
 * onActivityResult then closes the injected database and copies the database file byte for byte to
 * or from the chosen URI. triggerRebirth then starts BaseActivity with that code and ends the
 * process, so the next start opens the database anew.
 */
package com.zennorel.youfloattube

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.zennorel.youfloattube.database.MyDatabase
import kotlinx.android.synthetic.main.activity_backup.*
import java.io.FileInputStream
import java.io.FileOutputStream
import javax.inject.Inject

class BackupActivity : AppCompatActivity(), View.OnClickListener {

    @Inject
    lateinit var database: MyDatabase

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.backup_layout -> {
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                // The MIME type is passed to the document picker along with the intent.
                intent.type = "text/plain*"
                startActivityForResult(intent, Global.BACKUPREQUESTCODE)
            }

            R.id.restore_layout -> {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = "text/plain*"
                startActivityForResult(intent, Global.RESTOREREQUESTCODE)
            }

            else -> {}
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(null)
        MyApplication.component.inject(this)
        backup_layout.setOnClickListener(this)
        restore_layout.setOnClickListener(this)
        setupBackButton()
        overridePendingTransition(R.anim.slide_in, R.anim.nothing)
    }

    private fun setupBackButton() {
        iv_back.setOnClickListener {
            onBackPressed()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Global.BACKUPREQUESTCODE && resultCode == Activity.RESULT_OK) {
            // The database is closed first so no open connection is using the file while its bytes
            // are copied out or overwritten.
            database.close();
            val uri = data?.data
            val currentDB = this.getDatabasePath(Global.DATABASE_NAME)
            // use closes both streams even if copyTo throws.
            FileInputStream(currentDB).use { fis ->
                contentResolver.openOutputStream(uri).use { out ->
                    fis.copyTo(out)
                }
            }
            // Only after the streams are closed: the restart ends the process.
            triggerRebirth(Global.BACKUPREQUESTCODE)
        } else if (requestCode == Global.RESTOREREQUESTCODE && resultCode == Activity.RESULT_OK) {
            database.close();
            val uri = data?.data
            val currentDB = this.getDatabasePath(Global.DATABASE_NAME)
            // Opening a FileOutputStream truncates the current database file, which is then
            // overwritten with the picked document's bytes.
            FileOutputStream(currentDB).use { fos ->
                contentResolver.openInputStream(uri).use { input ->
                    input.copyTo(fos)
                }
            }
            triggerRebirth(Global.RESTOREREQUESTCODE)
        }
    }

    // Restarts the app so the database is reopened
    fun triggerRebirth(code: Int) {
        val intent = Intent(this, BaseActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The "from" extra carries the request code, so the started activity receives which
        // operation caused the restart.
        intent.putExtra("from", code)
        startActivity(intent)
        finish()
        // Ending the process means nothing keeps using the database instance that was closed
        // above.
        System.exit(0)
    }
}
