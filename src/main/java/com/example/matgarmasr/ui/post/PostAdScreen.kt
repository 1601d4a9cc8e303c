package com.example.matgarmasr.ui.post

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.data.model.PackageItem
import com.example.matgarmasr.data.session.SessionManager
import com.example.matgarmasr.theme.MatgarBg
import com.example.matgarmasr.theme.MatgarPrimary
import com.example.matgarmasr.theme.MatgarText
import com.example.matgarmasr.ui.components.CategoryChip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The price types formattedPrice knows, with their labels. */
private val PRICE_TYPES = listOf("fixed" to "سعر ثابت", "free" to "مجاناً", "exchange" to "تبادل")

/** The form that posts a new ad; [onPosted] gets the new ad's id. */
@Composable
fun PostAdScreen(apiClient: MatgarApiClient, onPosted: (Int) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val session = remember { SessionManager.getInstance(context) }
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }
    var categoryId by remember { mutableIntStateOf(0) }
    var price by remember { mutableStateOf("") }
    var priceType by remember { mutableStateOf("fixed") }
    var city by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var whatsapp by remember { mutableStateOf(true) }
    var sellerName by remember { mutableStateOf(session.getUser()?.name ?: "") }
    var description by remember { mutableStateOf("") }
    var packageId by remember { mutableIntStateOf(1) }
    var photos by remember { mutableStateOf<List<Uri>>(emptyList()) }
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var packages by remember { mutableStateOf<List<PackageItem>>(emptyList()) }
    var isSending by remember { mutableStateOf(false) }

    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) photos = uris
    }

    LaunchedEffect(Unit) {
        apiClient.getCategories().onSuccess { categories = it }
        apiClient.getPackages().onSuccess { packages = it }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MatgarBg)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("أضف إعلان جديد", color = MatgarText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(title, { title = it }, label = { Text("عنوان الإعلان *") }, modifier = Modifier.fillMaxWidth())

        Text("القسم", color = MatgarText, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            items(categories) { category ->
                CategoryChip(category, isSelected = categoryId == category.id, onClick = { categoryId = category.id })
            }
        }

        OutlinedTextField(
            price, { price = it },
            label = { Text("السعر") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth()
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PRICE_TYPES.forEach { (type, label) ->
                FilterChip(selected = priceType == type, onClick = { priceType = type }, label = { Text(label) })
            }
        }
        OutlinedTextField(city, { city = it }, label = { Text("المدينة") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            phone, { phone = it },
            label = { Text("رقم الهاتف") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("التواصل عبر واتساب", color = MatgarText, modifier = Modifier.weight(1f))
            Switch(checked = whatsapp, onCheckedChange = { whatsapp = it })
        }
        OutlinedTextField(sellerName, { sellerName = it }, label = { Text("اسم البائع") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            description, { description = it },
            label = { Text("الوصف") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )

        Text("الباقة", color = MatgarText, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            items(packages) { pkg ->
                FilterChip(
                    selected = packageId == pkg.id,
                    onClick = { packageId = pkg.id },
                    label = { Text("${pkg.nameAr} (${pkg.priceEgp.toLong()} ج.م)") }
                )
            }
        }

        OutlinedButton(onClick = { pickPhotos.launch("image/*") }) { Text("اختر الصور") }
        if (photos.isNotEmpty()) {
            Text("${photos.size} صور مختارة", color = MatgarText)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(photos) { uri ->
                    AsyncImage(model = uri, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(72.dp))
                }
            }
        }

        Button(
            onClick = {
                isSending = true
                // Main: the Toasts after the request need the main thread.
                scope.launch(Dispatchers.Main) {
                    val result = apiClient.postAd(
                        token = session.getToken(),
                        title = title.trim(),
                        categoryId = categoryId,
                        price = price.toDoubleOrNull() ?: 0.0,
                        priceType = priceType,
                        city = city.trim(),
                        phone = phone.trim(),
                        whatsapp = whatsapp,
                        description = description.trim(),
                        sellerName = sellerName.trim(),
                        packageId = packageId,
                        imageUris = photos,
                        appContext = context.applicationContext
                    )
                    isSending = false
                    result.onSuccess(onPosted).onFailure {
                        Toast.makeText(context, it.message ?: "فشل نشر الإعلان", Toast.LENGTH_LONG).show()
                    }
                }
            },
            // Disabled while sending, so a second press can't post the same ad twice.
            enabled = !isSending,
            colors = ButtonDefaults.buttonColors(containerColor = MatgarPrimary, contentColor = Color.White),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isSending) "جارٍ النشر..." else "نشر الإعلان", fontWeight = FontWeight.Bold)
        }
    }
}
